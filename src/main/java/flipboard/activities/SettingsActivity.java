/*
 * Shows the settings title with one About button. The listener ignores which view was tapped, so
 * any button added to the list would also open the About screen.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;

/** The settings screen. */
public class SettingsActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GenericFragmentActivity.titleView(this, getString(R.string.app_settings), new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        }, R.string.app_about));
    }

    @Override
    public String getPageName() {
        return "settings";
    }
}
