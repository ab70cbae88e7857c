/*
 * Base activity that every screen here extends. It tracks whether it is in the foreground, owns at
 * most one progress dialog at a time, turns a left-edge swipe into Back, and names the screen for
 * tracking. progressDialog() creates a ProgressDialogParams, which the caller configures. Its
 * show() then stores the dialog back into the activity, so hideProgress and onDestroy can dismiss
 * it. getPageName feeds getNavFrom, which feeds getScreenInfo, so overriding the page name changes
 * all three.
 */
package flipboard.activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import flipboard.app.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.ScreenInfo;

/**
 * Base of the app's activities: dialogs and progress, full screen, the status bar colour, swipe-back
 * and the screen name used for tracking.
 */
public class FlipboardActivity extends FragmentActivity {
    /**
     * Read once when the activity is constructed. FlipboardApplication sets
     * FlipboardManager.instance in its onCreate, which runs before any activity exists.
     */
    public FlipboardManager flipboardManager = FlipboardManager.instance;
    /** Subclasses clear it in onCreate to keep the theme's status bar colour. */
    public boolean shouldSetStatusBarColor = true;
    /** A swipe from the left edge to the right goes back, unless cleared. */
    public boolean swipeBackEnabled = true;

    private boolean active;
    private ProgressDialog progress;
    /**
     * A swipeStartX of -1 means no swipe is being tracked. swipeStartY is read only while X is 0
     * or more.
     */
    private float swipeStartX = -1, swipeStartY;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setStatusBarColor exists from API 21 on; older devices keep the theme's colour.
        if (shouldSetStatusBarColor && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_status_bar));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so a shown dialog does not outlive the activity's window.
        hideProgress();
        super.onDestroy();
    }

    /** True between onResume and onPause. */
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            int width = getWindow().getDecorView().getWidth();
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // Only a gesture starting in the leftmost twentieth of the screen counts.
                swipeStartX = ev.getX() < width / 20f ? ev.getX() : -1;
                swipeStartY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                float dx = ev.getX() - swipeStartX;
                // Reset on every up event, so each later gesture needs its own edge-down.
                swipeStartX = -1;
                // On a 1080-pixel-wide window the down must land under x 54. A move from 40 to 500
                // gives dx 460, which is over 360. The vertical drift must then stay under 230
                // pixels. Returning true consumes the up event, so no view receives it.
                if (dx > width / 3f && Math.abs(ev.getY() - swipeStartY) < dx / 2) {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showAlertDialog(FLAlertDialog.Builder builder) {
        // Skipped while the activity is finishing, when its window may already be going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    public ProgressDialogParams progressDialog() {
        return new ProgressDialogParams(this);
    }

    /** Dismisses the dialog shown by {@link ProgressDialogParams#show()}, if any. */
    public void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /** The name of this screen; subclasses return a fixed id such as "about". */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** The value passed on as "nav from" to the screens opened from here. */
    public String getNavFrom() {
        return getPageName();
    }

    public ScreenInfo getScreenInfo() {
        return new ScreenInfo(getNavFrom());
    }

    /** The view a share popup is anchored to. */
    public View getShareAnchor() {
        return getWindow().getDecorView();
    }

    /** What a progress dialog shows; {@link #show()} replaces any dialog the activity shows. */
    public static class ProgressDialogParams {
        final FlipboardActivity activity;
        int messageId;
        /**
         * Public so callers can set it directly before show(). When true, Back can dismiss the
         * dialog.
         */
        public boolean cancelable = true;

        ProgressDialogParams(FlipboardActivity activity) {
            this.activity = activity;
        }

        public ProgressDialogParams withMessage(int resId) {
            messageId = resId;
            return this;
        }

        public void show() {
            // Any earlier dialog is dismissed first, so the activity never holds two.
            activity.hideProgress();
            // Checked after hiding, so a finishing activity still loses its old dialog but gets no
            // new one.
            if (activity.isFinishing()) {
                return;
            }
            ProgressDialog dialog = new ProgressDialog(activity);
            // A messageId of 0 means withMessage was never called, and the dialog then shows no
            // message.
            if (messageId != 0) {
                dialog.setMessage(activity.getString(messageId));
            }
            dialog.setCancelable(cancelable);
            dialog.show();
            activity.progress = dialog;
        }
    }
}
