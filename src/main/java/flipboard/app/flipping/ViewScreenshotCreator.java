/*
 * Works in two ways. obtainBitmap and releaseBitmap manage a pool that every creator shares under
 * the class lock. takeScreenshot always allocates a fresh bitmap of the view's size and never
 * touches the pool.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Draws views into bitmaps. The shared creator ({@link #getInstance}) lends screen-sized bitmaps
 * from a small pool: at most {@link #POOL_SIZE} are out at once, and each goes back with
 * {@link #releaseBitmap}.
 */
public class ViewScreenshotCreator {
    private static final int POOL_SIZE = 3;
    /**
     * getInstance keeps the first context and colour it is given; later arguments are ignored.
     */
    private static ViewScreenshotCreator shared;
    private static final ArrayDeque<FlippingBitmap> free = new ArrayDeque<>();
    /**
     * Counts the bitmaps handed out. obtainBitmap caps it at POOL_SIZE, and releaseBitmap keeps it
     * at 0 or more.
     */
    private static int lent;

    private final Context context;
    private final int fallbackColor;

    private ViewScreenshotCreator(Context context, int fallbackColor) {
        // Holds the application context so a long-lived creator does not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.fallbackColor = fallbackColor;
    }

    public static synchronized ViewScreenshotCreator getInstance(Context context, int fallbackColor) {
        if (shared == null) shared = new ViewScreenshotCreator(context, fallbackColor);
        return shared;
    }

    /** A creator of its own, drawing screenshots over fallbackColor. */
    public static ViewScreenshotCreator create(Context context, int fallbackColor) {
        return new ViewScreenshotCreator(context, fallbackColor);
    }

    public boolean canObtainBitmap() {
        synchronized (ViewScreenshotCreator.class) {
            return lent < POOL_SIZE;
        }
    }

    /** A screen-sized bitmap from the pool, or null when all are lent out. */
    public FlippingBitmap obtainBitmap() {
        synchronized (ViewScreenshotCreator.class) {
            if (lent >= POOL_SIZE) return null;
            lent++;
            FlippingBitmap b = free.poll();
            // A reused bitmap keeps its old pixels, so callers must draw over all of it.
            if (b != null) return b;
        }
        // Allocated outside the lock so a slow allocation does not block other callers. The slot
        // was already counted above.
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new FlippingBitmap(Bitmap.createBitmap(Math.max(1, m.widthPixels), Math.max(1, m.heightPixels), Bitmap.Config.ARGB_8888));
    }

    public static void releaseBitmap(FlippingBitmap bitmap) {
        synchronized (ViewScreenshotCreator.class) {
            // Releasing null still frees a slot. An extra release cannot push the count below
            // zero, and the free list never holds more than three bitmaps.
            lent = Math.max(0, lent - 1);
            if (bitmap != null && free.size() < POOL_SIZE) free.push(bitmap);
        }
    }

    /** The view as it looks now, over the fallback colour, in a bitmap of the view's size. */
    public FlippingBitmap takeScreenshot(View view) {
        // A view not yet laid out has a width or height of 0, so the bitmap is at least 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(fallbackColor);
        view.draw(canvas);
        return new FlippingBitmap(bitmap);
    }
}
