/*
 * A FrameLayout that creates up to three children only when first needed: an ImageView for the
 * picture, an FLBusyView for download progress and a load button. When setDrawableSize has
 * supplied a size, onMeasure sizes the view to that aspect ratio within the measure specs.
 * Otherwise FrameLayout measuring is used. Flip-state callbacks, and flip-start bus events for GIF
 * loads, start or stop animated drawables so they run only on the visible front page.
 * setOnDemandImageUrl shows the load button, and a click runs the stored loader into this view,
 * while clearImage resets the image, progress, pending loader and size.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.app.R;
import flipboard.app.flipping.FLViewIntf;
import flipboard.app.flipping.FlipUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.util.GifLoadRequest;
import flipboard.util.Load;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A consolidated way of viewing elements of media.
 */
public class FLMediaView extends FrameLayout implements View.OnClickListener, FLViewIntf {

    public boolean visible = false;

    /**
     * Integer.MIN_VALUE means no flip state has arrived yet, so isOnScreen stays false until
     * onFlipStateChanged runs.
     */
    public int screenPosition = Integer.MIN_VALUE;

    public FLMediaView(Context context) {
        super(context);
    }

    public FLMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Zero means the size is unknown and onMeasure falls back to FrameLayout measuring.
     */
    private int drawableWidth;
    private int drawableHeight;

    private boolean attached;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;

        if (drawableWidth > 0 && drawableHeight > 0) {
            // We know the intrinsic size of the drawables, scale them proportionally
            // within the MeasureSpec specified bounds

            // Honor exact measurements (Such as explicit 90dp width and MATCH_PARENT height) as well as AT_MOST
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
                // require a specific width; height must adjust
                w = MeasureSpec.getSize(widthMeasureSpec);

                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                    // Both exact
                    h = MeasureSpec.getSize(heightMeasureSpec);

                } else {
                    // Example: an exact width of 300 with a 600x400 drawable gives a height of
                    // 200. An AT_MOST height of 150 then caps it at 150, which breaks the ratio.
                    h = w * drawableHeight / drawableWidth;
                    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                        h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
                    }
                }

            } else {
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
                    h = MeasureSpec.getSize(heightMeasureSpec);
                    // Example: an exact height of 200 with a 600x400 drawable gives a width of
                    // 300, capped by an AT_MOST width.
                    w = h * drawableWidth / drawableHeight;
                    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                        w = Math.min(w, MeasureSpec.getSize(widthMeasureSpec));
                    }
                } else {
                    // When neither side is exact, the intrinsic size is used, and each side is
                    // capped separately by its AT_MOST limit.
                    w = drawableWidth;
                    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                        w = Math.min(w, MeasureSpec.getSize(widthMeasureSpec));
                    }
                    h = drawableHeight;
                    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                        h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
                    }
                }
            }

            if (regularImageView != null) {
                // The image view is forced to exactly w by h so it fills the computed box. The
                // progress view and load button are measured with the original specs.
                regularImageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
            if (progressView != null) {
                measureChild(progressView, widthMeasureSpec, heightMeasureSpec);
            }

            if (loadButton != null) {
                measureChild(loadButton, widthMeasureSpec, heightMeasureSpec);
            }

            setMeasuredDimension(w, h);
        } else {
            // Also used after clearImage resets the size to zero.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setImageResource(int imageResource) {
        getRegularImageView().setImageResource(imageResource);
    }

    public void setDrawable(Drawable drawable) {
        getRegularImageView().setImageDrawable(drawable);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        getRegularImageView().setScaleType(scaleType);
    }

    /**
     * @param width  actual size of the drawable
     * @param height actual size of the drawable
     */
    public final void setDrawableSize(int width, int height) {
        // Only stores the size; no layout is requested here, so it takes effect on the next
        // measure pass.
        drawableWidth = width;
        drawableHeight = height;
    }

    public final void clearImage() {
        if (regularImageView != null) {
            regularImageView.setImageDrawable(null);
            Load.clear(regularImageView);
        }

        if (progressView != null) {
            progressView.setVisibility(INVISIBLE);
        }

        // Dropping the loader makes a later click on the load button do nothing.
        onDemandLoader = null;
        if (loadButton != null) {
            loadButton.setVisibility(INVISIBLE);
        }

        // Resetting to zero sends onMeasure back to normal FrameLayout measuring.
        drawableWidth = drawableHeight = 0;
    }

    public void setBitmap(int resId) {
        getRegularImageView().setImageResource(resId);
    }

    public void setBitmap(Bitmap bitmap) {
        getRegularImageView().setImageBitmap(bitmap);
    }

    public ImageView getRegularImageView() {
        // Created on first use with CENTER_CROP and added as a child. The setters above all go
        // through here, so calling any of them creates the child.
        if (regularImageView == null) {
            regularImageView = new ImageView(getContext());
            regularImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(regularImageView);
        }
        return regularImageView;
    }

    public void setForeground(Drawable drawable) {
        super.setForeground(drawable);
    }

    private ImageView regularImageView;
    private FLBusyView progressView;
    private FLChameleonImageView loadButton;
    private Load.CompleteLoader onDemandLoader;

    @Override
    public final void onFlipStateChanged(boolean isVisible, int position) {
        visible = isVisible;
        screenPosition = position;

        // An animated drawable runs only while the view is visible at position 0 and is stopped in
        // every other case.
        if (regularImageView != null && regularImageView.getDrawable() instanceof Animatable) {
            Animatable animatable = (Animatable) regularImageView.getDrawable();
            if (!(isVisible && position == 0)) {
                animatable.stop();
            } else {
                animatable.start();
            }
        }
    }

    public final boolean isOnScreen() {
        return visible && screenPosition == 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

        final ImageView imageView = regularImageView;
        // Subscribes only if an image view already exists and its glide tag holds a GifLoadRequest
        // at attach time. A view attached before a GIF load gets no flip-start stop.
        if (attached && imageView != null && imageView.getTag(R.id.glide_tag) instanceof GifLoadRequest) {
            FlipUtil.flipBus.ofTypes(FlipUtil.Message.FLIP_STARTED).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Object>() {
                        @Override
                        public void call(Object message) {
                            // stop the animated image while a flip is running
                            if (imageView.getDrawable() instanceof Animatable) {
                                ((Animatable) imageView.getDrawable()).stop();
                            }
                        }
                    }).compose(BindTransformer.bindTo(this)).subscribe();
        }
    }

    public void setDownloadProgress(float progress) {
        // Values from 0 up to but not including 1 are shown, e.g. 0.5. A negative value or 1 and
        // above hides an existing progress view without creating one.
        if (progress >= 0 && progress < 1) {
            getProgressView().setProgressPercent(progress);
        } else if (progressView != null) {
            progressView.setVisibility(INVISIBLE);
        }
    }

    public FLBusyView getProgressView() {
        if (progressView == null) {
            // Created on first use at the media_progress_size dimension and centred in the frame.
            progressView = new FLBusyView(getContext(), null, android.R.style.Widget_Holo_Light_ProgressBar_Large);
            int size = getResources().getDimensionPixelSize(R.dimen.media_progress_size);
            progressView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
            addView(progressView);
        }
        return progressView;
    }

    View getLoadButton() {
        if (loadButton == null) {
            loadButton = new FLChameleonImageView(getContext());
            loadButton.setImageResource(R.drawable.media_load_button);
            // Default and checked colours use the dark primary text colour, and pressed and
            // selected use the accent. refreshColors applies them after they are set.
            int color = getResources().getColor(R.color.primary_dark_text);
            int accentColor = getResources().getColor(R.color.accent);
            loadButton.defaultColor = color;
            loadButton.defaultColorSet = true;
            loadButton.checkedColor = color;
            loadButton.pressedColor = accentColor;
            loadButton.pressedColorSet = true;
            loadButton.selectedColor = accentColor;
            loadButton.selectedColorSet = true;
            loadButton.refreshColors();
            loadButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // This view handles the click; onClick checks only for a pending loader, not which
            // view was clicked.
            loadButton.setOnClickListener(this);
            addView(loadButton);
        }

        return loadButton;
    }

    public void setOnDemandImageUrl(Load.CompleteLoader load) {
        onDemandLoader = load;
        // Creates the button if needed and shows it; the load runs only when the button is
        // clicked.
        getLoadButton().setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (onDemandLoader != null) {
            // Forces the load into this view, then hides the button and drops the loader so
            // repeated clicks do nothing.
            onDemandLoader.forceLoad();
            onDemandLoader.into(this);
            getLoadButton().setVisibility(INVISIBLE);
            onDemandLoader = null;
        }
    }
}
