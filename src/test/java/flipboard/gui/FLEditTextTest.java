/*
 * Robolectric tests of FLEditText check the typeface chosen from layout attributes and the clear
 * icon that appears with text and clears it on a touch-up over the icon. They also check validity
 * across all added validators and that dp text sizes are scaled by density once, the last also on
 * FLTextView.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.rengwuxian.materialedittext.validation.METValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FLEditTextTest {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the field from one given attribute plus showClearIcon true, so every field made here
     * carries the clear icon.
     */
    FLEditText field(int attr, String value) {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(attr, value).addAttribute(R.attr.showClearIcon, "true").build();
        return new FLEditText(context, attrs);
    }

    /**
     * A validator that passes when the text has at least n characters; its error message is short.
     */
    static METValidator minLength(final int n) {
        return new METValidator("short") {
            @Override
            public boolean isValid(CharSequence text, boolean isEmpty) {
                return text.length() >= n;
            }
        };
    }

    @Test // typeface from the attributes
    public void typefaceFromAttributes() {
        FlipboardManager fm = FlipboardManager.instance;
        assertSame(fm.getTypeface("serif"), field(R.attr.fontName, "serif").getTypeface());
        // A bold textStyle uses the manager's bold typeface, and italic falls back to normal.
        assertSame(fm.getTypeface("bold"), field(android.R.attr.textStyle, "bold").getTypeface());
        assertSame(fm.getTypeface("normal"), field(android.R.attr.textStyle, "italic").getTypeface());
    }

    @Test // the clear icon
    public void clearIconClearsText() {
        FLEditText f = field(android.R.attr.textStyle, "normal");
        // Laying out at 600 by 120 gives touches real bounds; the icon sits at the right edge,
        // near x 595.
        f.layout(0, 0, 600, 120);
        assertNull(f.getCompoundDrawables()[2]);
        f.setText("ada");
        Drawable icon = f.getCompoundDrawables()[2];
        assertNotNull(icon);
        // A press at the left edge leaves the icon as it is, while a press over the icon swaps in
        // another drawable.
        f.onTouch(f, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 60, 0));
        assertSame(icon, f.getCompoundDrawables()[2]);
        f.onTouch(f, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 595, 60, 0));
        assertNotSame(icon, f.getCompoundDrawables()[2]);
        // A release at y 2 falls outside the icon's height, so the text stays.
        f.onTouch(f, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 595, 2, 0));
        assertEquals("ada", f.getText().toString());
        // A release over the icon clears the text, and with no text left the icon is removed.
        f.onTouch(f, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 595, 60, 0));
        assertEquals("", f.getText().toString());
        assertNull(f.getCompoundDrawables()[2]);
        FLEditText plain = new FLEditText(context, null);
        plain.setText("ada");
        assertNull(plain.getCompoundDrawables()[2]);
        // a right drawable from the layout, with the clear icon off, is no clear icon
        plain.setCompoundDrawables(null, null, icon, null);
        plain.layout(0, 0, 600, 120);
        plain.onTouch(plain, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 595, 60, 0));
        assertEquals("ada", plain.getText().toString());
    }

    @Test // isTextValid over all validators
    public void textValidOverAllValidators() {
        FLEditText f = new FLEditText(context);
        f.setText("abc");
        assertTrue(f.isTextValid());
        // Both validators must pass: abc meets 2 but not 4, and abcd meets both.
        f.addValidator(minLength(2)).addValidator(minLength(4));
        assertFalse(f.isTextValid());
        f.setText("abcd");
        assertTrue(f.isTextValid());
    }

    @Test // a size in dp is scaled by the density once
    @Config(qualifiers = "xhdpi")
    public void textSizeInDpScaledOnce() {
        // xhdpi has a density of 2, so 10 dp must become 20 px; scaling twice would give 40.
        FLTextIntf[] fields = {new FLEditText(context), new FLTextView(context, null)};
        for (FLTextIntf f : fields) {
            f.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, 10);
            assertEquals(20f, ((android.widget.TextView) f).getTextSize(), 0.01f);
        }
    }
}
