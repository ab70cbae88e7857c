/*
 * Runs first in the process. It publishes itself and a new FlipboardManager as globals, then reads
 * a first-launch setting and loads the stored experiments from the manager's preferences. That
 * order matters because both reads need the manager. The static version and build-date helpers
 * read the installed package and fall back to fixed text when the application or package info is
 * missing.
 */
package flipboard.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import flipboard.abtest.Experiments;
import flipboard.gui.section.SectionPageTemplates;
import flipboard.model.SectionPageTemplate;
import flipboard.service.FlipboardManager;

/** The application: sets up the FlipboardManager and the stored server experiments. */
public class FlipboardApplication extends Application {
    private static final String DEFAULT_VERSION = "4.0";

    public static FlipboardApplication instance;
    /** Skips the saved-credential lookup on the account screen. */
    public static boolean skipCredentialRequest;
    /** First launch goes straight to the category picker ("force_category_picker" setting). */
    public boolean forceCategoryPicker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so packageInfo and other static readers can reach the
        // application.
        instance = this;
        FlipboardManager.instance = new FlipboardManager(this);
        forceCategoryPicker = FlipboardManager.instance.sharedPreferences.getBoolean("force_category_picker", false);
        Experiments.loadServerExperiments(FlipboardManager.instance.sharedPreferences);
    }

    private static PackageInfo packageInfo() {
        try {
            // A null instance, meaning a call before onCreate, gives null, which the callers turn
            // into fallbacks.
            return instance == null ? null : instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // A missing package or version name falls back to "4.0".
        return info != null && info.versionName != null ? info.versionName : DEFAULT_VERSION;
    }

    /** The day this build was installed. */
    public static String getBuildDate() {
        PackageInfo info = packageInfo();
        // lastUpdateTime is the last install or update time in milliseconds. It is formatted in
        // the device's time zone with US digits, and a missing package gives "unknown".
        return info == null ? "unknown" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(info.lastUpdateTime));
    }

    /** A large screen (about 7 inches and up); R.bool.atleastsw600dp tells the bigger tablets apart. */
    public boolean isTablet() {
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Size classes are ordered small, normal, large, xlarge, so both large and xlarge count as
        // a tablet.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public List<SectionPageTemplate> getSectionPageTemplates() {
        return SectionPageTemplates.getAll();
    }
}
