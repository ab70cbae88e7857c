/*
 * Fluent image loading over Glide: with() captures the context, Loader holds an optional
 * placeholder, load() fixes the source into a CompleteLoader, and into() builds the Glide request
 * and starts it. One Loader can create several CompleteLoaders that share its placeholder. Loads
 * into an FLMediaView also track progress, size the view by the image, and tag its ImageView under
 * R.id.glide_tag while the image may be animated. clear() undoes both the Glide load and that tag.
 */
package flipboard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import flipboard.app.R;
import flipboard.gui.FLMediaView;
import flipboard.model.Image;

/**
 * Image loading over Glide: {@code Load.with(context).placeholder(res).load(url).circle().into(view)}.
 */
public class Load {

    public static Loader with(Context context) {
        return new Loader(context);
    }

    /** Cancels the view's pending load and frees its image. */
    public static void clear(ImageView imageView) {
        Glide.clear(imageView);
        imageView.setTag(R.id.glide_tag, null);
    }

    public static void clear(FLMediaView mediaView) {
        mediaView.clearImage();
    }

    public static class Loader {
        final Context context;
        /**
         * 0 means no placeholder; request() checks for it.
         */
        int placeholder;

        Loader(Context context) {
            this.context = context;
        }

        public Loader placeholder(int drawableRes) {
            placeholder = drawableRes;
            return this;
        }

        public CompleteLoader load(Image image) {
            // A null image becomes a null URL, which is handed to Glide as is.
            return load(image == null ? null : image.url);
        }

        public CompleteLoader loadUrl(String url) {
            return load(url);
        }

        public CompleteLoader load(String url) {
            return new CompleteLoader(this, url);
        }
    }

    /** A load with its source; runs when put into a view. */
    public static class CompleteLoader {
        final Loader loader;
        final String url;
        boolean circle, forced;

        CompleteLoader(Loader loader, String url) {
            this.loader = loader;
            this.url = url;
        }

        public CompleteLoader circle() {
            circle = true;
            return this;
        }

        /** Loads even when Data Saver would defer the image to a tap. */
        public CompleteLoader forceLoad() {
            forced = true;
            return this;
        }

        DrawableRequestBuilder<String> request() {
            DrawableRequestBuilder<String> request = Glide.with(loader.context).load(url);
            if (loader.placeholder != 0) {
                // The placeholder also stands in when the load fails.
                request = request.placeholder(loader.placeholder).error(loader.placeholder);
            }
            if (circle) {
                request = request.transform(new CircleTransformation(loader.context));
            }
            return request;
        }

        public void into(ImageView imageView) {
            request().into(imageView);
        }

        /**
         * Shows the image in the media view, sized by the image's proportions, with the progress
         * spinner until it arrives. With Data Saver on over a metered network, an unforced load
         * waits for the view's load button.
         */
        public void into(final FLMediaView mediaView) {
            ConnectivityManager cm = (ConnectivityManager) loader.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Deferral needs all of these: not forced, a URL, a connectivity service, a metered
            // active network, and background data restricted for this app. If any one is missing,
            // the image loads now.
            if (!forced && url != null && cm != null && cm.isActiveNetworkMetered()
                    && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                // The view keeps this loader to run later, so no progress or tag is set here.
                mediaView.setOnDemandImageUrl(this);
                return;
            }
            final ImageView imageView = mediaView.getRegularImageView();
            // Until it arrives the image may be a GIF: a view attached meanwhile then stops it on flip starts.
            imageView.setTag(R.id.glide_tag, new GifLoadRequest());
            // Progress goes from 0 now to 1 on either outcome, so the spinner also stops on
            // failure.
            mediaView.setDownloadProgress(0);
            request().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    mediaView.setDownloadProgress(1);
                    // Returning false lets Glide carry on with its own handling, such as showing
                    // the error drawable.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    mediaView.setDownloadProgress(1);
                    // The drawable's intrinsic size goes to the media view, and the layout request
                    // below lets the view resize to those proportions.
                    mediaView.setDrawableSize(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    // Once the image is loaded, the tag stays only for animated images; static
                    // ones drop it.
                    imageView.setTag(R.id.glide_tag, resource.isAnimated() ? new GifLoadRequest() : null);
                    mediaView.requestLayout();
                    return false;
                }
            }).into(imageView);
        }
    }

    /** Crops the image's centre square into a circle. */
    static class CircleTransformation extends BitmapTransformation {
        CircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The side is the shorter edge, so a 400x300 source gives a 300x300 result.
            int size = Math.min(source.getWidth(), source.getHeight());
            // Reuses a pooled bitmap of that size when there is one, and allocates one otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix m = new Matrix();
            // Shifts the shader so the centred square lands at the origin; for 400x300 the shift
            // is -50 horizontally and 0 vertically.
            m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(m);
            paint.setShader(shader);
            // The circle fills the square: centre and radius are half the side, so 150 for a 300
            // side.
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this constant as the cache key, so every instance shares cached results.
            return "flipboard.util.Load.CircleTransformation";
        }
    }
}
