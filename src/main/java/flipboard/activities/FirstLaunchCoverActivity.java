/*
 * Shows the first-launch cover and holds two helpers that the other cover screens reuse. coverView
 * builds the title with its two account buttons, and openBoardsOnSuccess turns an OK result into a
 * relaunch. The create-account path returns through onActivityResult. If the result is OK, the app
 * restarts from LaunchActivity on a cleared task.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

/** The first-launch cover screen. */
public class FirstLaunchCoverActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(coverView(this, getString(R.string.app_first_launch_cover)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        openBoardsOnSuccess(this, resultCode);
    }

    @Override
    public String getPageName() {
        return "first_launch_cover";
    }

    /**
     * A cover's title with "Sign in" (the sign-in restarts the app itself) and "Create account"
     * (for a result). Leaving the cover through either marks it as shown.
     */
    static View coverView(final Activity activity, String title) {
        return GenericFragmentActivity.titleView(activity, title, new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // The flag is written before either path, so the cover counts as shown even if the
                // account screen is left without signing in. apply() writes it in the background.
                FlipboardManager.instance.sharedPreferences.edit().putBoolean("first_launch_cover_shown", true).apply();
                Intent intent = new Intent(activity, AccountSelectionActivity.class);
                // titleView sets each button's id to its string resource id, so the id tells which
                // button was tapped.
                if (button.getId() == R.string.login_button_title) {
                    activity.startActivity(intent);
                } else {
                    // Only this path asks for a result; the sign-in path gets no callback here.
                    activity.startActivityForResult(intent.putExtra("extra_login_only", false), 0);
                }
            }
        }, R.string.login_button_title, R.string.button_create_account);
    }

    /** A new or signed-in account (RESULT_OK) lands on its boards. */
    static void openBoardsOnSuccess(Activity activity, int resultCode) {
        if (resultCode == RESULT_OK) {
            Intent intent = LaunchActivity.createIntent(activity);
            // CLEAR_TASK removes the cover and picker screens so Back cannot return to them.
            // Android needs NEW_TASK alongside it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
