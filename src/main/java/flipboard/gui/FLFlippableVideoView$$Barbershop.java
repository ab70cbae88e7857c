/*
 * Reads styled boolean attributes for an FLFlippableVideoView, using defStyleAttr as the default
 * style and no default style resource, and writes each onto the view's matching field.
 */
package flipboard.gui;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import flipboard.app.R;

/**
 * What Barber's annotation processor generates for FLFlippableVideoView: the view's styled boolean
 * attributes (R.styleable.FLFlippableVideoView) set its fields; an absent attribute keeps the field.
 */
public class FLFlippableVideoView$$Barbershop {
    public void style(FLFlippableVideoView target, AttributeSet set, int[] attrs, int defStyleAttr) {
        // Views made in code pass no AttributeSet; then even defStyleAttr is not applied and every
        // field keeps its value.
        if (set == null) {
            return;
        }
        TypedArray a = target.getContext().obtainStyledAttributes(set, attrs, defStyleAttr, 0);
        target.autoPlay = a.getBoolean(R.styleable.FLFlippableVideoView_autoPlay, target.autoPlay);
        target.cropToFit = a.getBoolean(R.styleable.FLFlippableVideoView_cropToFit, target.cropToFit);
        target.loop = a.getBoolean(R.styleable.FLFlippableVideoView_loop, target.loop);
        target.muted = a.getBoolean(R.styleable.FLFlippableVideoView_muted, target.muted);
        target.shouldPause = a.getBoolean(R.styleable.FLFlippableVideoView_shouldPause, target.shouldPause);
        // Hands the TypedArray back for reuse; it must not be read after this.
        a.recycle();
    }
}
