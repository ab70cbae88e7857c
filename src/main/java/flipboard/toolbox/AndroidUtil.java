/*
 * Static Android helpers with no state of their own, covering conversions between dp and pixels by
 * display density, screen sizes, a view's rectangle relative to an ancestor, the soft keyboard, a
 * device description and an installed-package check. Each one reads the platform afresh on every
 * call.
 */
package flipboard.toolbox;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Static helpers for screen sizes, unit conversion, paints, the soft keyboard and packages.
 */
public class AndroidUtil {

    public static int dpToPx(float dp, Context context) {
        // applyDimension multiplies by the density, and rounding gives whole pixels: at density
        // 2.0, 10.4 dp gives 20.8, which rounds to 21 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(float px, Context context) {
        // The inverse of dpToPx: at density 1.5, 100 px is 66.67 dp, which rounds to 67.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Smooth text drawing: anti-aliased, sub-pixel positioned glyphs. */
    public static void setupPaint(Paint paint) {
        paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static int getScreenWidth() {
        // Read from the system resources, so no context is needed.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Width of the display the activity is shown on. */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** The child's bounds in the ancestor's coordinates (both taken from their window positions). */
    public static Rect getRelativeRect(View child, View ancestor) {
        int[] c = new int[2];
        int[] a = new int[2];
        child.getLocationInWindow(c);
        ancestor.getLocationInWindow(a);
        // Both positions are in window coordinates, so the difference is the child's offset: a
        // child at (120, 300) and an ancestor at (20, 100) give a rect starting at (100, 200) with
        // the child's size.
        int left = c[0] - a[0];
        int top = c[1] - a[1];
        return new Rect(left, top, left + child.getWidth(), top + child.getHeight());
    }

    public static void showSoftKeyboard(Activity activity, View view, int flags) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is absent, no keyboard is shown and nothing fails.
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }

    public static String getVersionDetails(Context context) {
        return "Android " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Looked up with no flags. A missing package throws NameNotFoundException, which is
            // turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
