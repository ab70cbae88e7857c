/*
 * Robolectric tests of FLFlippableVideoView inside a FlippingContainer cover playback from files
 * and URLs, reactions to flip state and flip announcements, buffering, errors, looping, muting,
 * surface teardown and drawing during a flip. Each test builds the view from boolean attributes
 * and records every emitted state in events through its state observable. It then attaches the
 * view and hands it media registered with ShadowMediaPlayer. Surface availability is triggered by
 * calling the TextureView's listener directly, and idle advances the looper clock so the shadow
 * player's timers fire.
 */
package flipboard.gui;

import android.graphics.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.*;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.flipping.*;
import flipboard.gui.FLFlippableVideoView.Message;

import static flipboard.gui.FLFlippableVideoView.Message.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FLFlippableVideoViewTest {
    FlipboardActivity act;
    FlippingContainer page;
    FLFlippableVideoView video;
    /**
     * Filled by the subscription in video; tests compare it in full, so an extra or missing state
     * fails.
     */
    final List<Message> events = new ArrayList<>();

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        page = new FlippingContainer(act);
    }

    @After
    public void detach() {
        page.removeAllViews();
    }

    /**
     * Subscribes before attaching so the first state is recorded; each listed attribute is set to
     * true.
     */
    void video(int... trueAttrs) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        for (int attr : trueAttrs) attrs.addAttribute(attr, "true");
        video = new FLFlippableVideoView(act, attrs.build());
        video.getVideoStateObservable().subscribe(e -> events.add(e.state));
        page.addView(video);
        act.setContentView(page);
    }

    /**
     * Registers the temp file with the shadow player as duration ms long and prepared 10 ms after
     * preparation starts, so idle(20) is enough to reach Prepared.
     */
    File clip(int duration) throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        file.deleteOnExit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(duration, 10));
        return file;
    }

    TextureView.SurfaceTextureListener surfaceListener() {
        // The TextureView is the view's first child.
        return ((TextureView) video.getChildAt(0)).getSurfaceTextureListener();
    }

    void surfaceReady() {
        // Calls the listener as the framework would when a 320 by 240 surface becomes available.
        surfaceListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
    }

    static void idle(int ms) {
        // Advances the main looper clock by ms and runs anything due, including the shadow
        // player's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test // a file plays once its surface is ready, pauses at a flip start; the page is marked
    public void playsFileWithFlips() throws Exception {
        video(R.attr.autoPlay);
        // Adding the view marks the page as holding a video.
        assertTrue(page.hasVideoView);
        video.setVideoFile(clip(5000));
        // For a file the player is created only once the surface is ready.
        assertNull(video.mediaPlayer);
        surfaceReady();
        // Brought to the front at position 0 with autoPlay set, it starts playing after
        // preparation.
        video.onFlipStateChanged(true, 0);
        idle(20);
        // A flip start pauses playback; the flip end and a second front change resume it, giving
        // the final Playing.
        FlipUtil.announce(this, true, 1);
        assertEquals(State.PAUSED, shadowOf(video.mediaPlayer).getState());
        FlipUtil.announce(this, false, 0);
        video.onFlipStateChanged(true, 0);
        assertEquals(Arrays.asList(Preparing, Prepared, Playing, Paused, Playing), events);
    }

    @Test // a URL player is made before the surface and kept; buffering, pausing off the front, detach, errors
    public void urlBufferingErrorsAndPause() {
        String url = "http://127.0.0.1:9/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(act, Uri.parse(url)), new MediaInfo(5000, 10));
        video();
        video.setVideoUrl(url);
        // For a URL the player exists before the surface, and the surface arriving keeps the same
        // instance.
        MediaPlayer player = video.mediaPlayer;
        surfaceReady();
        assertSame(player, video.mediaPlayer);
        idle(20);
        // Without autoPlay the first front change starts nothing; the second, after setAutoPlay,
        // plays.
        video.onFlipStateChanged(true, 0);
        video.setAutoPlay(true);
        video.onFlipStateChanged(true, 0);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // Leaving the front adds no state until setShouldPause(true); after that the same change
        // pauses.
        video.onFlipStateChanged(false, 1);
        video.setShouldPause(true);
        video.onFlipStateChanged(false, 1);
        // From the pause on, the detach, front change and flip start add a single Playing before
        // the Error, and play after the error adds nothing.
        page.removeView(video);
        video.onFlipStateChanged(true, 0);
        FlipUtil.announce(this, true, 1);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        video.play();
        assertEquals(Arrays.asList(Preparing, Prepared, Playing, Buffering, Buffered, Paused, Playing, Error), events);
    }

    @Test // a looping video restarts and counts only while visible in front, else completes
    public void loopsInFront() throws Exception {
        video(R.attr.loop, R.attr.autoPlay);
        video.setVideoFile(clip(100));
        surfaceReady();
        video.onFlipStateChanged(true, 0);
        // The clip is 100 ms long: 20 ms of preparation, then two 100 ms idles finish it twice,
        // and each finish restarts it while it is in front.
        for (int ms : new int[]{20, 100, 100}) idle(ms);
        assertEquals(2, video.getLoopCount());
        // At position 1 the loop count stays at 2, and the next finish emits Completed instead of
        // restarting.
        video.onFlipStateChanged(true, 1);
        idle(100);
        assertEquals(2, video.getLoopCount());
        assertEquals(Arrays.asList(Preparing, Prepared, Playing, Completed), events);
    }

    @Test // a source that can't be opened posts Error and keeps no player; unmuting restores the volume; a destroyed surface is released
    public void openErrorUnmuteAndSurfaceRelease() throws Exception {
        video();
        File unreadable = clip(5000);
        // setDataSource throws for this file, so the surface arriving posts Error and leaves
        // mediaPlayer null.
        ShadowMediaPlayer.addException(DataSource.toDataSource(unreadable.getPath()), new IOException("unreadable"));
        video.setVideoFile(unreadable);
        surfaceReady();
        assertNull(video.mediaPlayer);
        assertEquals(Arrays.asList(Error), events);
        video.setVideoFile(clip(5000));
        idle(20);
        // Muting sets the volume to 0, and unmuting sets it back to 1.
        video.setMuted(true);
        video.play();
        assertEquals(0f, shadowOf(video.mediaPlayer).getLeftVolume(), 0f);
        video.setMuted(false);
        video.play();
        assertEquals(1f, shadowOf(video.mediaPlayer).getRightVolume(), 0f);
        Surface surface = video.surface;
        // Destroying the surface texture releases the Surface, so the saved one is no longer
        // valid.
        surfaceListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        assertFalse(surface.isValid());
    }

    @Test // the frame drawn while a flip runs is scaled, and the canvas is left unscaled
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flipFrameLeavesCanvasUnscaled() throws Exception {
        video();
        video.setVideoFile(clip(5000));
        surfaceReady();
        idle(20);
        // A 640 by 120 video drawn during a flip needs scaling to fit the view.
        video.setVideoSize(640, 120);
        video.onFlipEvent(this, FlipUtil.FlippingMessages.flipStarted, null);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        video.onDraw(canvas);
        // An identity matrix means onDraw undid its scaling before returning.
        assertTrue(canvas.getMatrix().isIdentity());
    }
}
