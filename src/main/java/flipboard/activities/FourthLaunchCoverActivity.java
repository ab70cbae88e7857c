package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;

/** The board-style first-launch cover screen. */
public class FourthLaunchCoverActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GenericFragmentActivity.titleView(this, getString(R.string.app_fourth_launch_cover), null));
    }

    @Override
    public String getPageName() {
        return "fourth_launch_cover";
    }
}
