/*
 * Shows only a title for the account update screen, with no text and no buttons. The page name
 * "update_account" labels it for tracking.
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;

/** The screen for editing the account profile. */
public class UpdateAccountActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GenericFragmentActivity.titleView(this, getString(R.string.app_update_account), null));
    }

    @Override
    public String getPageName() {
        return "update_account";
    }
}
