package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;

/** The first-launch screen for picking topics. */
public class FirstLaunchCategoryPickerActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GenericFragmentActivity.titleView(this, getString(R.string.app_category_picker), null));
    }

    @Override
    public String getPageName() {
        return "first_launch_category_picker";
    }
}
