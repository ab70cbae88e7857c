/*
 * Shows the topic-picker title with one continue button. Continuing opens the account login screen
 * for a result. A RESULT_OK that comes back restarts the app at its launcher on a fresh task.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import flipboard.app.R;

/** The first-launch screen for picking topics. */
public class FirstLaunchCategoryPickerActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GenericFragmentActivity.titleView(this, getString(R.string.app_category_picker), new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // Request code 0 is never checked on return, so any result from the login screen
                // reaches onActivityResult below.
                startActivityForResult(new Intent(FirstLaunchCategoryPickerActivity.this, AccountLoginActivity.class), 0);
            }
        }, R.string.app_continue));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FirstLaunchCoverActivity.openBoardsOnSuccess(this, resultCode);
    }

    @Override
    public String getPageName() {
        return "first_launch_category_picker";
    }
}
