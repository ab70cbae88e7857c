/*
 * Runs as a JUnit test but acts as a launch driver. It follows the chain of activities that finish
 * after starting another, draining the main looper at each step, then reports on the last one. The
 * server is stopped in finally, so a failed launch does not leave it running.
 */
package flipboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import flipboard.activities.LaunchActivity;
import flipboard.flapserver.FlapServer;
import flipboard.service.FlipboardManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (the README's start command selects it; the test run leaves it out):
 * starts the server stand-in, points the app's server setting at it, launches the launcher activity as
 * Android would, follows the activity it starts, prints the resumed screen's texts and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        FlapServer server = FlapServer.start(0);
        try {
            // Written before any activity is built, so every screen created below already sees the
            // setting.
            FlipboardManager.instance.sharedPreferences.edit().putString("flap_server_url", server.url()).commit();
            Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The chain ends at an implicit intent, at no started activity, or at an activity that
            // stays open; only a finishing activity's next start is followed.
            while (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().visible().get();
                // Runs posted main-thread work so a forwarding activity can finish and start its
                // successor before the check below.
                ShadowLooper.idleMainLooper();
                next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Resumed activity: " + activity.getClass().getName());
            printTexts(root);
            // Each side is at least 1 pixel because createBitmap rejects zero sizes, which a view
            // that was never laid out would report.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/launch.png");
            // Creates the target directory when absent so the output stream can open.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped along with their children. Only non-empty texts
        // print, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
