/*
 * Robolectric tests of launch routing and of simple activities opening from their intents. Helpers
 * launch LaunchActivity, take the intent it starts, build that activity, and read the text of the
 * first view under the content root. Tests change FlipboardManager's user and shared preferences,
 * then launch again to check the new route.
 */
package flipboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Collections;

import flipboard.activities.*;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.board.BoardActivity;
import flipboard.service.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlavorModuleTest {
    final FlipboardApplication app = (FlipboardApplication) RuntimeEnvironment.getApplication();

    static Intent launch() {
        // The launcher must finish itself after forwarding; the intent it started is what each
        // test checks.
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    static Activity open(Intent intent) throws Exception {
        // The class to build comes from the intent's component, so the intent must be explicit.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
    }

    static String text(Intent intent) throws Exception {
        View view = ((ViewGroup) open(intent).findViewById(android.R.id.content)).getChildAt(0);
        // The content root's first child is either the text view itself or a group whose first
        // child is.
        return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
    }

    @Test // the launcher: a first launch opens the cover, a signed-in user goes to the boards
    public void launcherRoutes() throws Exception {
        // With no user set, launch is expected to show the first-launch cover.
        assertEquals(app.getString(R.string.app_first_launch_cover), text(launch()));
        FlipboardManager.instance.setUser(new User("1"));
        assertEquals(BoardActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test // the first-launch screen: board UI, forced picker, no cover left to show
    public void firstLaunchScreens() throws Exception {
        SharedPreferences prefs = FlipboardManager.instance.sharedPreferences;
        // With the board UI preference on, the fourth-launch cover shows. Marking the cover as
        // shown then sends launch to the category picker instead.
        prefs.edit().putBoolean("use_board_ui", true).commit();
        assertEquals(app.getString(R.string.app_fourth_launch_cover), text(launch()));
        prefs.edit().putBoolean("first_launch_cover_shown", true).commit();
        assertEquals(FirstLaunchCategoryPickerActivity.class.getName(), launch().getComponent().getClassName());
        prefs.edit().putBoolean("first_launch_cover_shown", false).putBoolean("force_category_picker", true).commit();
        // onCreate runs again before launching so the forced-picker preference takes effect.
        app.onCreate();
        assertEquals(app.getString(R.string.app_category_picker), text(launch()));
    }

    @Test // the plain activities open from the intents their callers build
    public void plainActivitiesOpen() throws Exception {
        assertEquals(app.getString(R.string.app_settings), text(new Intent(app, SettingsActivity.class)));
        assertEquals(app.getString(R.string.app_update_account), text(new Intent(app, UpdateAccountActivity.class)));
        int[] titles = {R.string.app_notifications, R.string.app_search, 0, R.string.app_contents};
        // The loop visits notifications and search, then steps by 2 to contents. The 0 entry in
        // titles fills the skipped type, so titles[type - TYPE_NOTIFICATIONS] stays in step.
        for (int type = GenericFragmentActivity.TYPE_NOTIFICATIONS; type <= GenericFragmentActivity.TYPE_CONTENTS;
                type += type == GenericFragmentActivity.TYPE_SEARCH ? 2 : 1) {
            assertEquals(app.getString(titles[type - GenericFragmentActivity.TYPE_NOTIFICATIONS]), text(GenericFragmentActivity.createIntent(app, null, type, "boards")));
        }
        User user = new User("1");
        Section section = new Section("sid/news", "News");
        section.subsections.add(new Section("sid/world", "World"));
        user.setSections(Collections.singletonList(section));
        FlipboardManager.instance.setUser(user);
        // The subsection picker needs a user that owns sid/news with its one subsection.
        Activity picker = open(new Intent(app, SubsectionActivity.class).putExtra(SubsectionActivity.EXTRA_SECTION_ID, "sid/news"));
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("World", list.getAdapter().getItem(0));
        // Clicking the first row must put that subsection's id into the result intent's sid extra.
        list.performItemClick(null, 0, 0);
        assertEquals("sid/world", shadowOf(picker).getResultIntent().getStringExtra("sid"));
    }
}
