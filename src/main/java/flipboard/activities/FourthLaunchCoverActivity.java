/*
 * Shows the shared cover view under a different title and page name. A create-account result of
 * RESULT_OK relaunches the app on a cleared task through the same helper.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import flipboard.app.R;

/** The board-style first-launch cover screen. */
public class FourthLaunchCoverActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FirstLaunchCoverActivity.coverView(this, getString(R.string.app_fourth_launch_cover)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FirstLaunchCoverActivity.openBoardsOnSuccess(this, resultCode);
    }

    @Override
    public String getPageName() {
        return "fourth_launch_cover";
    }
}
