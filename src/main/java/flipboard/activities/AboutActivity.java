/*
 * Shows build and device details on the about screen and opens the terms, privacy and license
 * pages on request. dispatchTouchEvent also watches raw touches for a three-gesture sequence that
 * opens a web page, tracked in tapCount and the start coordinates.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.User;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.Format;
import flipboard.util.ActivityUtil;
import flipboard.util.FlipboardUtil;

public class AboutActivity extends FlipboardActivity {

    FLTextView flipboardVersion;
    FLTextView flipboardCopyright;
    FLTextView buildDate;
    FLTextView udid;
    FLTextView userId;

    private int tapCount;
    private float touchStartX;
    private float touchStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing after super.onCreate, inflation and binding are
        // skipped, and the bound fields stay null.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because the generated binder looks the views up in the
        // inflated layout and throws when one is missing.
        ButterKnife.bind(this);
        flipboardVersion.setText(Format.format("%s %s", getString(R.string.about_version_label), FlipboardApplication.getVersionName()));
        flipboardCopyright.setText(Format.format("%s", getString(R.string.about_copyright)));
        StringBuilder builder = new StringBuilder();
        // Produces "<version details>, <build date>, release", with ", <suffix>" appended only
        // when buildSuffix is set.
        builder.append(AndroidUtil.getVersionDetails(this)).append(", ").append(FlipboardApplication.getBuildDate()).append(", release");
        if (flipboardManager.buildSuffix != null) {
            builder.append(", ").append(flipboardManager.buildSuffix);
        }
        buildDate.setText(builder.toString());
        udid.setText(flipboardManager.udid);
        User loggedInUser = flipboardManager.user;
        if (loggedInUser != null) {
            String id = loggedInUser.uid;
        }
        userId.setVisibility(View.GONE);
    }

    public void openTermsOfUse(View v) {
        String urlString = flipboardManager.getConfigSettings().TermsOfUseURLString;
        if (urlString != null) {
            FlipboardUtil.openUrl(this, urlString);
        }
    }

    public void openPrivacy(View v) {
        String urlString = flipboardManager.getConfigSettings().PrivacyPolicyURLString;
        if (urlString != null) {
            FlipboardUtil.openUrl(this, urlString);
        }
    }

    public void openLicenses(View v) {
        ActivityUtil.openLicenses(this, "about");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP change state. tapCount is not reset when the first two
        // steps return early, which is how the count carries from one gesture to the next.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                tapCount += 1;
                touchStartX = ev.getX();
                touchStartY = ev.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Traced example: a downward drag of over 400 px with under 50 px sideways drift
                // leaves tapCount at 1. The next gesture raises it to 2, and a rightward drag of
                // over 100 px is consumed. A third such drag at 3 opens the page.
                if (tapCount == 1 && (Math.abs(ev.getX() - touchStartX) < 50f)
                        && (ev.getY() > touchStartY + 400f)) {
                    // Swipe down.
                    return super.dispatchTouchEvent(ev);
                } else if (tapCount == 2 && (Math.abs(ev.getY() - touchStartY) < 50f)
                        && (ev.getX() > touchStartX + 100f)) {
                    // Swipe right.
                    return true;
                } else if (tapCount == 3 && (Math.abs(ev.getY() - touchStartY) < 50f)
                        && (ev.getX() > touchStartX + 100f)) {
                    FlipboardUtil.openWebUrl(this, "http://shortlinks.example/about-android", null);
                }

                // Any other release, or the finished sequence, resets the count. A release that
                // ends a gesture counted past 1 is consumed.
                if (tapCount > 1) {
                    tapCount = 0;
                    return true;
                } else {
                    tapCount = 0;
                }
                break;
        }

        // While tapCount exceeds 1, every event, moves included, is consumed and never reaches the
        // views.
        return tapCount > 1 || super.dispatchTouchEvent(ev);
    }

    @Override
    public final String getPageName() {
        return "about";
    }
}
