/*
 * Supplies flavor-specific pieces: a GCM-based push service manager, and the intent for the screen
 * shown at first launch, chosen from application and manager state.
 */
package flipboard;

import android.content.Context;
import android.content.Intent;

import flipboard.activities.FirstLaunchCategoryPickerActivity;
import flipboard.activities.FirstLaunchCoverActivity;
import flipboard.activities.FourthLaunchCoverActivity;
import flipboard.app.FlipboardApplication;
import flipboard.gcm.GCMPushServiceManager;
import flipboard.service.FlipboardManager;
import flipboard.service.PushServiceManager;

/**
 * Class to define build flavor specific code
 */
public class FlavorModule {

    public static PushServiceManager createPushServiceManager(Context context) {
        return new GCMPushServiceManager(context);
    }

    public static Intent getFirstLaunchIntent(Context activity) {
        Intent i;
        // The category picker wins whenever it is forced or the cover should not be shown; only
        // otherwise does the use_board_ui preference, false when unset, choose between the two
        // cover activities.
        if (FlipboardApplication.instance.forceCategoryPicker || !FlipboardManager.instance.shouldShowFirstLaunchCover()) {
            i = new Intent(activity, FirstLaunchCategoryPickerActivity.class);
        } else {
            if (FlipboardManager.instance.sharedPreferences.getBoolean("use_board_ui", false)) {
                i = new Intent(activity, FourthLaunchCoverActivity.class);
            } else {
                i = new Intent(activity, FirstLaunchCoverActivity.class);
            }
        }
        return i;
    }
}
