package flipboard.gui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView tinted by state: pressed, selected, checked or default colour, each used only when
 * set (checked whenever the view is checked).
 */
public class FLChameleonImageView extends ImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    public int defaultColor, checkedColor, pressedColor, selectedColor;
    public boolean defaultColorSet, pressedColorSet, selectedColorSet;
    private boolean checked;

    public FLChameleonImageView(Context context) {
        super(context);
    }

    public void refreshColors() {
        if (isPressed() && pressedColorSet) {
            setColorFilter(pressedColor, PorterDuff.Mode.SRC_IN);
        } else if (isSelected() && selectedColorSet) {
            setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        } else if (checked) {
            setColorFilter(checkedColor, PorterDuff.Mode.SRC_IN);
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

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED_STATE) : state;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
