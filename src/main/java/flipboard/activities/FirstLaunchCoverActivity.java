package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;

/** The first-launch cover screen. */
public class FirstLaunchCoverActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GenericFragmentActivity.titleView(this, getString(R.string.app_first_launch_cover), null));
    }

    @Override
    public String getPageName() {
        return "first_launch_cover";
    }
}
