package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    static void clickText(Activity a, int stringId) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matches views by their displayed string and clicks the first; if none matches, get(0)
        // throws IndexOutOfBoundsException.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void touch(Activity a, int action, float x, float y) {
        // Times and meta state are all 0, so only action and position vary.
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test // texts, links, logo, three-tap swipe
    public void aboutScreenShowsInfoAndOpensLinks() throws Exception {
        AccountLoginActivityTest.enableClicks();
        FlipboardManager fm = FlipboardManager.instance;
        fm.setUser(new User("1001"));
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)).setup().get();
        assertEquals("Version " + FlipboardApplication.getVersionName(), text(a, R.id.about_version));
        assertEquals(a.getString(R.string.about_copyright), text(a, R.id.about_copyright));
        String details = AndroidUtil.getVersionDetails(a) + ", " + FlipboardApplication.getBuildDate() + ", release";
        // The build line joins version details, build date and "release", plus the build suffix
        // only when one is set.
        assertEquals(fm.buildSuffix == null ? details : details + ", " + fm.buildSuffix, text(a, R.id.about_build_date));
        assertEquals(fm.udid, text(a, R.id.about_udid));
        // The user id row is expected to be gone even with a user set.
        assertEquals(View.GONE, a.findViewById(R.id.about_user_id).getVisibility());

        clickText(a, R.string.about_terms_of_use);
        assertEquals(fm.getConfigSettings().TermsOfUseURLString, next(a).getDataString());
        clickText(a, R.string.about_privacy_policy);
        assertEquals(fm.getConfigSettings().PrivacyPolicyURLString, next(a).getDataString());
        a.findViewById(R.id.about_logo).performClick();
        // Drains the main looper before reading the licenses intent, so work the logo click posted
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent licenses = next(a);
        assertEquals(GenericFragmentActivity.class.getName(), licenses.getComponent().getClassName());
        assertEquals(GenericFragmentActivity.TYPE_LICENSES, licenses.getIntExtra(GenericFragmentActivity.EXTRA_TYPE, 0));

        // Three downs at one point, then an up 200 px right and 10 px lower, make the swipe that
        // opens the about link.
        for (int i = 0; i < 3; i++) touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        touch(a, MotionEvent.ACTION_UP, 300, 110);
        assertEquals("http://shortlinks.example/about-android", next(a).getDataString());
    }

    @Test // other gestures open nothing
    public void otherGesturesOpenNothing() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        for (int i = 0; i < 2; i++) touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        // Two downs are too few to open anything, yet the up must still be consumed by the
        // activity.
        assertTrue(a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0)));
        for (int i = 0; i < 3; i++) touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        // An up 100 px lower after three downs opens nothing, and neither does a single down
        // before a level swipe.
        touch(a, MotionEvent.ACTION_UP, 300, 200);
        touch(a, MotionEvent.ACTION_DOWN, 100, 100);
        touch(a, MotionEvent.ACTION_UP, 300, 100);
        // One null check covers every gesture above, because any activity started earlier would be
        // returned first.
        assertNull(next(a));
    }
}
