/*
 * A plain FrameLayout with one public flag that starts false and is set from outside.
 */
package flipboard.app.flipping;

import android.content.Context;
import android.widget.FrameLayout;

/** The root of a flipped page; a video view inside sets hasVideoView. */
public class FlippingContainer extends FrameLayout {
    public boolean hasVideoView;

    public FlippingContainer(Context context) {
        super(context);
    }
}
