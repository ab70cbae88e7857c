/*
 * Outside the layout editor, sets up the paint through AndroidUtil and takes the typeface from
 * FlipboardManager by name.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

/**
 * TextView in the app typeface named by the fontName attribute (or "bold" for a bold text style),
 * the same way FLEditText picks it.
 */
public class FLTextView extends TextView implements FLTextIntf {

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor all setup is skipped, so the preview keeps the default paint and
        // typeface.
        if (isInEditMode()) {
            return;
        }
        AndroidUtil.setupPaint(getPaint());
        // With no attributes the typeface is left unchanged.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FLTextView);
            String typeName = a.getString(R.styleable.FLTextView_fontName);
            a.recycle();
            if (typeName == null) {
                typeName = getTypeface() != null && getTypeface().isBold() ? "bold" : "normal";
            }
            setTypeface(FlipboardManager.instance.getTypeface(typeName));
        }
    }

    @Override
    public final void setTextSizeWithUnit(int unit, int size) {
        // Converts to pixels first, so any TypedValue unit works. Example: 16 in COMPLEX_UNIT_DIP
        // at density 2 becomes 32 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
    }
}
