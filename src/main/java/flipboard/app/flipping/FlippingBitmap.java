/*
 * Wraps one bitmap. Both fields point to the same object, so drawing into or recycling either one
 * affects the other.
 */
package flipboard.app.flipping;

import android.graphics.Bitmap;

/** A bitmap to draw a page or a view into; pooled by {@link ViewScreenshotCreator}. */
public class FlippingBitmap {
    /** The bitmap to draw into and from. */
    public final Bitmap bitmap;
    /** The same bitmap: the allocation behind the screenshot, for callers that keep it. */
    public final Bitmap backingBitmap;

    public FlippingBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.backingBitmap = bitmap;
    }
}
