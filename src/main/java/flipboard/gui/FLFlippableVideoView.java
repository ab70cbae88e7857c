/*
 * A FrameLayout around a TextureView that plays one local file or URL through a MediaPlayer, fits
 * or crops the picture, and starts or pauses the video as pages flip. setVideoFile, setVideoUrl
 * and the surface callback all go through prepare, which replaces any player, attaches the
 * listener fields and starts asynchronous preparation. The listeners move playerState along, and
 * each transition is posted on stateBus. isInPlayableState checks that state before play and
 * pause. While a flip runs, onDraw draws the current frame onto this view's canvas through a
 * bitmap borrowed from ViewScreenshotCreator.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlippingBitmap;
import flipboard.app.flipping.FlippingContainer;
import flipboard.app.flipping.ViewScreenshotCreator;
import flipboard.toolbox.Observer;
import flipboard.toolbox.rx.RxBus;
import flipboard.util.Callback;
import flipboard.util.FlipboardUtil;

import io.sweers.barber.Barber;

import java.io.File;
import java.io.IOException;

import rx.Observable;

public class FLFlippableVideoView extends FrameLayout implements FLViewIntf, Observer {
    boolean cropToFit = false;
    boolean autoPlay = false;
    boolean loop = false;
    boolean muted = false;
    /**
     * When true, a flip-state change that does not trigger autoplay pauses any playing video.
     */
    boolean shouldPause = false;

    // -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 6 completed
    int playerState;
    Surface surface;
    private Matrix transform;
    MediaPlayer mediaPlayer;
    /**
     * Taken from the first player created and reused for every later one, so re-preparing keeps
     * the same audio session.
     */
    private int audioSessionId;
    private int videoWidth;
    private int videoHeight;

    private File videoFile;
    private String videoUrl;
    private TextureView textureView;

    private boolean flipStarted;
    int flipPosition;
    /**
     * Both are set by onFlipStateChanged. Position 0 while visible is treated as the page
     * currently on screen.
     */
    boolean visible;
    /**
     * Counts the automatic restarts done by the completion listener.
     */
    public int loopCount;

    private Rect visibleRect;
    private Paint paint;

    public FLFlippableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Barber.style(this, attrs, R.styleable.FLFlippableVideoView, defStyle);

        surface = null;
        transform = new Matrix();
        mediaPlayer = null;
        audioSessionId = 0;

        loopCount = 0;
        visibleRect = new Rect();
        paint = new Paint();

        setBackgroundColor(Color.BLACK);

        playerState = 0;
        videoWidth = 0;
        videoHeight = 0;

        textureView = new TextureView(getContext());
        textureView.setOpaque(false);
        textureView.setSurfaceTextureListener(surfaceListener);
        addView(textureView);
    }

    public FLFlippableVideoView(Context context) {
        this(context, null, 0);
    }

    public FLFlippableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    RxBus<VideoStateEvent, Message> stateBus = new RxBus<VideoStateEvent, Message>();

    public Observable<VideoStateEvent> getVideoStateObservable() {
        // Events are buffered for subscribers that fall behind instead of raising a backpressure
        // error.
        return stateBus.observable.onBackpressureBuffer();
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            surface = new Surface(surfaceTexture);

            // A file source is always prepared again with the new surface. For a URL, a player
            // prepared earlier without a surface just gets the surface attached, and a new one is
            // prepared only if none exists.
            if (videoFile != null) {
                prepare(true);
            } else if (videoUrl != null) {
                if (mediaPlayer == null) {
                    prepare(true);
                } else {
                    mediaPlayer.setSurface(surface);
                }
            }
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                                int width, int height) {
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The surface is released and dropped before the player is released. Returning true
            // lets the TextureView release the SurfaceTexture itself.
            surface.release();
            surface = null;
            release();
            return true;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    public final void play() {
        // Allowed in the prepared, playing, paused and completed states (2, 3, 4, 6).
        if (isInPlayableState()) {
            // muted is read on each call, so setMuted only takes effect at the next play.
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
            // The view may have been resized since preparation, so the scaling is recomputed
            // before starting.
            updateTransform();
            mediaPlayer.start();
            playerState = 3;
            stateBus.post(new VideoStateEvent(Message.Playing));
        }
    }

    private void pauseIfPlaying() {
        if (isInPlayableState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerState = 4;
            stateBus.post(new VideoStateEvent(Message.Paused));
        }
    }

    public void setVideoFile(File file) {
        videoFile = file;
        // Does nothing until a surface exists; onSurfaceTextureAvailable prepares it later.
        prepare(true);
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
        // A URL is prepared without a surface, so buffering can start before the TextureView is
        // ready.
        prepare(false);
    }

    public void setCropToFit(boolean crop) {
        cropToFit = crop;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMuted(boolean isMuted) {
        muted = isMuted;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering with FlipUtil here is paired with the unregister call in
        // onDetachedFromWindow.
        FlipUtil.register(this);
        // Marks the enclosing FlippingContainer as holding a video view.
        FlipboardUtil.forParentOfType(this, FlippingContainer.class, new Callback<FlippingContainer>() {
            public final void call(FlippingContainer flippingContainer) {
                flippingContainer.hasVideoView = true;
            }
        });
    }

    public void setForeground(Drawable drawable) {
        super.setForeground(drawable);
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FlipUtil.unregister(this);
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInPlayableState()) {
            // Draws only during a flip and only when a screenshot bitmap is free. The frame is
            // copied from the TextureView onto this view's canvas.
            if (flipStarted && ViewScreenshotCreator.getInstance(getContext(), 0).canObtainBitmap()) {
                FlippingBitmap flippingBitmap = ViewScreenshotCreator.getInstance(getContext(), 0).obtainBitmap();

                Bitmap bitmap = flippingBitmap.bitmap;
                bitmap.eraseColor(Color.BLACK);
                textureView.getBitmap(bitmap);

                textureView.getLocalVisibleRect(visibleRect);
                int saveCount = canvas.save();
                int viewWidth = textureView.getWidth();
                int viewHeight = textureView.getHeight();
                float aspectRatio = (float) videoWidth / videoHeight;

                int scaledHeight;
                int scaledWidth;
                // Same fit-or-crop scaling as updateTransform, applied to the canvas around the
                // view centre instead of to the texture matrix.
                if (cropToFit && aspectRatio > (float) viewWidth / viewHeight) {
                    scaledHeight = viewHeight;
                    scaledWidth = (int) (viewHeight * aspectRatio);
                } else {
                    scaledWidth = viewWidth;
                    scaledHeight = (int) (viewWidth / aspectRatio);
                }

                canvas.scale((float) scaledWidth / (float) viewWidth,
                        (float) scaledHeight / (float) viewHeight,
                        viewWidth / 2,
                        viewHeight / 2);

                canvas.drawBitmap(bitmap, null, visibleRect, paint);
                canvas.restoreToCount(saveCount);
                // The borrowed bitmap goes back to ViewScreenshotCreator once drawing is done.
                ViewScreenshotCreator.releaseBitmap(flippingBitmap);
            }
        }
    }

    public boolean isOpaque() {
        return false;
    }

    @Override
    public final void onFlipEvent(Object sender, Object messageObject, Object meta) {
        FlipUtil.FlippingMessages message = (FlipUtil.FlippingMessages) messageObject;
        // When a flip starts, an on-screen video is paused and onDraw starts drawing frames. Any
        // other flip message stops that drawing.
        if (message == FlipUtil.FlippingMessages.flipStarted) {
            if (visible && flipPosition == 0) {
                pauseIfPlaying();
            }
            flipStarted = true;
        } else {
            flipStarted = false;
        }
    }

    @Override
    public final void onFlipStateChanged(boolean isVisible, int position) {
        flipPosition = position;
        visible = isVisible;

        // Autoplay needs the page to be visible at position 0. In any other case, shouldPause
        // decides whether playback is paused.
        if (flipPosition == 0 && autoPlay && visible) {
            play();
        } else if (shouldPause) {
            pauseIfPlaying();
        }
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            playerState = 2;
            setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            updateTransform();
            stateBus.post(new VideoStateEvent(Message.Prepared));
            // Unlike onFlipStateChanged, this does not check visible.
            if (flipPosition == 0 && autoPlay && hasSource()) {
                play();
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            setVideoSize(width, height);
            updateTransform();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Loops only while the page is still on screen. The restart keeps playerState at
            // playing and posts no event; otherwise the state becomes completed (6).
            if (visible && flipPosition == 0 && loop) {
                loopCount++;
                mediaPlayer.start();
            } else {
                playerState = 6;
                stateBus.post(new VideoStateEvent(Message.Completed));
            }
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            playerState = -1;
            stateBus.post(new VideoStateEvent(Message.Error));
            // Returning true marks the error as handled, so the MediaPlayer does not call the
            // completion listener afterwards.
            return true;
        }
    };

    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        // This listener is attached only for URL sources. It maps the buffering start and end
        // codes to events and returns false for all codes.
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    stateBus.post(new VideoStateEvent(Message.Buffering));
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    stateBus.post(new VideoStateEvent(Message.Buffered));
                    break;
            }
            return false;
        }
    };

    /**
     * Synchronized with setVideoSize so the width and height are read as a pair.
     */
    final synchronized void updateTransform() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        float aspectRatio = (float) videoWidth / videoHeight;

        int scaledWidth;
        int scaledHeight;
        // Example: a 1920x1080 video (ratio 1.78) in a 1000x1000 view. With cropToFit the height
        // stays 1000 and the width becomes 1777, scale 1.777 x 1. Without it the width stays 1000
        // and the height becomes 562, scale 1 x 0.562. Both scale around the centre.
        if (cropToFit && aspectRatio > (float) viewWidth / viewHeight) {
            scaledHeight = viewHeight;
            scaledWidth = (int) (viewHeight * aspectRatio);
        } else {
            scaledWidth = viewWidth;
            scaledHeight = (int) (viewWidth / aspectRatio);
        }

        transform.reset();
        transform.setScale((float) scaledWidth / (float) viewWidth,
                (float) scaledHeight / (float) viewHeight,
                viewWidth / 2,
                viewHeight / 2);
        textureView.setTransform(transform);
    }

    final synchronized void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    private void prepare(boolean useSurface) {
        // Needs a source. A surface is also required when useSurface is true.
        if ((!useSurface || surface != null) && hasSource()) {
            // Any existing player is reset and released before a new one is made.
            release();
            try {
                mediaPlayer = new MediaPlayer();
                if (audioSessionId != 0) {
                    mediaPlayer.setAudioSessionId(audioSessionId);
                } else {
                    audioSessionId = mediaPlayer.getAudioSessionId();
                }
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setOnErrorListener(errorListener);
                if (useSurface) {
                    mediaPlayer.setSurface(surface);
                }
                // When both a URL and a file are set, the URL wins.
                if (videoUrl != null) {
                    mediaPlayer.setDataSource(getContext(), Uri.parse(videoUrl));
                    mediaPlayer.setOnInfoListener(infoListener);
                } else {
                    mediaPlayer.setDataSource(videoFile.getPath());
                }
                // Returns right away; onPrepared later moves the state to prepared and may
                // autoplay.
                mediaPlayer.prepareAsync();

                playerState = 1;
                stateBus.post(new VideoStateEvent(Message.Preparing));
            } catch (IOException e) {
                // On IOException the new player is released and an Error event is posted.
                release();
                playerState = -1;
                stateBus.post(new VideoStateEvent(Message.Error));
            }
        }
    }

    private boolean isInPlayableState() {
        return mediaPlayer != null && playerState != -1 && playerState != 0 &&
                playerState != 1 && playerState != 5;
    }

    /**
     * reset comes before release. Afterwards the state is idle (0), and no event is posted.
     */
    final void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = 0;
        }
    }

    final boolean hasSource() {
        // A URL always counts as a source. A file counts only if it exists on disk, because &&
        // binds tighter than ||.
        return videoUrl != null || videoFile != null && videoFile.exists();
    }

    public void setShouldPause(boolean pause) {
        shouldPause = pause;
    }

    /**
     * Wraps a Message so RxBus can read it back through getState.
     */
    public static class VideoStateEvent implements RxBus.Event {
        public Message state;

        @Override
        public final Enum getState() {
            return state;
        }

        public VideoStateEvent(Message state) {
            this.state = state;
        }
    }

    public enum Message {
        Preparing, Prepared, Playing, Paused, Stopped, Completed, Error, Buffering, Buffered;
    }
}
