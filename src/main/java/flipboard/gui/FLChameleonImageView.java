/*
 * Re-tints the image whenever its drawable state changes, picking one colour by priority and
 * applying it with SRC_IN, which keeps the image's alpha and replaces its colour.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * An ImageView tinted by state: pressed, selected or default colour, each used only when set.
 */
public class FLChameleonImageView extends ImageView {
    public int defaultColor, checkedColor, pressedColor, selectedColor;
    /**
     * A colour is used only while its flag is set; callers that change these public fields must
     * call refreshColors themselves.
     */
    public boolean defaultColorSet, pressedColorSet, selectedColorSet;

    public FLChameleonImageView(Context context) {
        super(context);
    }

    public void refreshColors() {
        if (isPressed() && pressedColorSet) {
            setColorFilter(pressedColor, PorterDuff.Mode.SRC_IN);
        } else if (isSelected() && selectedColorSet) {
            setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        } else if (defaultColorSet) {
            setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshColors();
    }
}
