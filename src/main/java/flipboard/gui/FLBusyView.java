/*
 * A ProgressBar that passes 0 as the default style attribute, so only attrs and defStyle style it,
 * and whose fraction setter also makes it visible.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress spinner shown while media downloads.
 */
public class FLBusyView extends ProgressBar {

    /** @param defStyle a style resource, e.g. android.R.style.Widget_Holo_Light_ProgressBar_Large */
    public FLBusyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0, defStyle);
    }

    /** Shows the view with progress in [0, 1] (an indeterminate style just spins). */
    public void setProgressPercent(float percent) {
        // Example: with a max of 100, 0.374 rounds to 37.
        setProgress(Math.round(percent * getMax()));
        setVisibility(VISIBLE);
    }
}
