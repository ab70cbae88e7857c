/*
 * Tests FLMediaView under Robolectric. Each test gets a visible activity and a local HTTP server
 * that answers every request with the GIF bytes, so images go through Load and Glide over a real
 * socket. await polls a condition while advancing the main looper, because loads finish on other
 * threads and post their results back to the main thread. The tests cover the load button that
 * Data Saver leaves, sizing against the drawable's proportions, progress and clearing, and
 * starting and stopping the GIF as flip state changes.
 */
package flipboard.gui;

import android.graphics.drawable.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.FlipUtil;
import flipboard.util.Load;

import static android.net.ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FLMediaViewTest {
    /**
     * The body the server sends for every request; the flip test expects it to arrive in the image
     * view as a GifDrawable.
     */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0,
            0x21, -7, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, -7, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B};
    FlipboardActivity act;
    FLMediaView view;
    HttpServer images;
    String url;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(FlipboardActivity.class).setup().visible().get();
        // Tells the view root its window is shown to the app, on top of the controller's
        // visible(), before any view is attached.
        act.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        view = new FLMediaView(act);
        // Port 0 lets the system pick a free port, which is read back below to build the URL;
        // backlog 0 means the system default.
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context on "/" answers every path, so "/a.gif" in the URL is only a suffix; the
        // declared length matches the body so the client reads exactly the GIF.
        images.createContext("/", ex -> {
            ex.sendResponseHeaders(200, GIF.length);
            ex.getResponseBody().write(GIF);
            ex.close();
        });
        images.start();
        url = "http://127.0.0.1:" + images.getAddress().getPort() + "/a.gif";
    }

    @After
    public void stop() {
        // Swapping the content view detaches the media view before the server stops; stop(0)
        // closes at once without waiting for open exchanges.
        act.setContentView(new View(act));
        images.stop(0);
    }

    /**
     * Each pass checks the condition, fails after 250 passes, runs main-looper tasks due within 20
     * ms of virtual time, then sleeps 20 ms of real time so loader threads can move on; the limit
     * comes to roughly 5 s of sleeping.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", i++ < 250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Joins width and height into one string such as "300x200", so one assertion checks both.
     */
    String measure(int wMode, int w, int hMode, int h) {
        view.measure(makeMeasureSpec(w, wMode), makeMeasureSpec(h, hMode));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test // with Data Saver on, Load leaves a load button; one click loads the image and hides it
    public void onDemandLoad() throws Exception {
        // Turns Data Saver on through the ConnectivityManager shadow; under it Load must leave the
        // button instead of fetching, so no drawable is set yet.
        shadowOf(act.getSystemService(ConnectivityManager.class)).setRestrictBackgroundStatus(RESTRICT_BACKGROUND_STATUS_ENABLED);
        act.setContentView(view);
        Load.with(act).load(url).into(view);
        View button = view.getLoadButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertNull(view.getRegularImageView().getDrawable());
        button.performClick();
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, view.getProgressView().getVisibility());
        // The click starts the fetch; the progress view has to hide once a GlideDrawable lands.
        await(() -> view.getRegularImageView().getDrawable() instanceof GlideDrawable);
        assertEquals(View.INVISIBLE, view.getProgressView().getVisibility());
    }

    @Test // measuring by the drawable's proportions, progress values, and clearing
    public void measuringProgressAndClear() {
        // The drawable is 600x400 (3:2). A width of exactly 300 gives 300 × 400 / 600 = 200; an
        // AT_MOST 150 height caps that to 150. Height exactly 100 gives width 150, which AT_MOST
        // 100 clamps. AT_MOST on both sides fills 500x300, and with nothing specified the natural
        // 600x400 comes back.
        view.setDrawableSize(600, 400);
        assertEquals("300x200", measure(EXACTLY, 300, UNSPECIFIED, 0));
        assertEquals("300x150", measure(EXACTLY, 300, AT_MOST, 150));
        assertEquals("100x100", measure(AT_MOST, 100, EXACTLY, 100));
        assertEquals("150x100", measure(UNSPECIFIED, 0, EXACTLY, 100));
        assertEquals("500x300", measure(AT_MOST, 500, AT_MOST, 300));
        assertEquals("600x400", measure(UNSPECIFIED, 0, UNSPECIFIED, 0));
        // Full progress before any partial value adds no child, so the progress view appears only
        // for 0.5; a later 1 hides it as INVISIBLE.
        view.setDownloadProgress(1);
        assertEquals(0, view.getChildCount());
        view.setDownloadProgress(0.5f);
        assertEquals(View.VISIBLE, view.getProgressView().getVisibility());
        view.setDownloadProgress(1);
        assertEquals(View.INVISIBLE, view.getProgressView().getVisibility());
        view.setDownloadProgress(0);
        // clearImage has to drop the drawable, the on-demand URL and the drawable size: the button
        // stays hidden, a click starts no progress, and the natural size is no longer 600x400.
        view.setOnDemandImageUrl(Load.with(act).load(url));
        view.setDrawable(new ColorDrawable(0));
        view.clearImage();
        assertNull(view.getRegularImageView().getDrawable());
        assertEquals(View.INVISIBLE, view.getLoadButton().getVisibility());
        view.onClick(view.getLoadButton());
        assertEquals(View.INVISIBLE, view.getProgressView().getVisibility());
        assertNotEquals("600x400", measure(UNSPECIFIED, 0, UNSPECIFIED, 0));
    }

    @Test // flip state: a GIF from Load runs only visible in front, and stops at each flip start
    public void flipState() throws Exception {
        Load.with(act).load(url).into(view);
        act.setContentView(view);
        await(() -> view.getRegularImageView().getDrawable() instanceof GifDrawable);
        Animatable gif = (Animatable) view.getRegularImageView().getDrawable();
        // Only visible at position 0 should run the GIF and report on screen. Both booleans are
        // joined into one string, e.g. visible at position 1 expects "falsefalse".
        for (int position = 0; position < 2; position++) {
            for (boolean visible : new boolean[]{true, false}) {
                view.onFlipStateChanged(visible, position);
                String on = String.valueOf(visible && position == 0);
                assertEquals(on + on, "" + gif.isRunning() + view.isOnScreen());
            }
        }
        // Each round puts the view back in front and then announces a flip start. Two rounds show
        // that the GIF stops at every flip start, not only at the first.
        for (int flip = 0; flip < 2; flip++) {
            view.onFlipStateChanged(true, 0);
            FlipUtil.announce(this, true, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(gif.isRunning());
        }
    }
}
