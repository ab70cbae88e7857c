/*
 * Only the left compound drawable moves: just before normal drawing, its left bound is reset from
 * the free width around the first text line.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with an optional left icon. By default the icon sits right next to the centred text, so
 * the two are centred as a group; otherwise the icon stays at the left edge.
 */
public class IconButton extends Button {
    private boolean centerIconAndTextTogether = true;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterIconAndTextTogether(boolean together) {
        centerIconAndTextTogether = together;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (icon != null) {
            // The text is centred between the icon and the right padding; moving the icon by half
            // the free space of that area puts it next to the text.
            int shift = 0;
            if (centerIconAndTextTogether && getLayout() != null) {
                // Example: width 400, compound paddings 60 and 10, line width 130: free is 200 and
                // the icon moves 100 px. Text wider than the area leaves the shift at 0.
                int free = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - (int) getLayout().getLineWidth(0);
                shift = Math.max(0, free / 2);
            }
            Rect b = icon.getBounds();
            // The left edge is set, not added to, so repeated draws do not drift.
            icon.setBounds(shift, b.top, shift + b.width(), b.bottom);
        }
        super.onDraw(canvas);
    }
}
