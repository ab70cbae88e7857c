/*
 * Routes each launch and then finishes itself so Back never returns to it. Whether a user is
 * signed in decides between the flavour's first-launch intent and the boards screen.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.FlavorModule;
import flipboard.gui.board.BoardActivity;
import flipboard.service.FlipboardManager;

/** The launcher: sends a first launch (nobody signed in) to the first-launch flow, others to the boards. */
public class LaunchActivity extends FlipboardActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LaunchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read each time this activity is created, so a relaunch after sign-in lands
        // on the boards.
        startActivity(FlipboardManager.instance.user == null
                ? FlavorModule.getFirstLaunchIntent(this)
                : BoardActivity.createIntent(this, "launch"));
        finish();
    }

    @Override
    public String getPageName() {
        return "launch";
    }
}
