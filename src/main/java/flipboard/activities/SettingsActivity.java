package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;

/** The settings screen. */
public class SettingsActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GenericFragmentActivity.titleView(this, getString(R.string.app_settings), null));
    }

    @Override
    public String getPageName() {
        return "settings";
    }
}
