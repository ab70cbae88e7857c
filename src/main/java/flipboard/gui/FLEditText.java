/*
 * A MaterialEditText that takes its typeface from attributes and can show a clear button as the
 * right compound drawable while the field holds text. Every constructor calls initFromAttributes,
 * which picks the typeface, reads the clear-icon and underline flags, and then installs a text
 * watcher and this view as its own touch listener. On each edit, updateClearIcon adds or removes
 * the icon. onTouch hit-tests the icon area, shows the pressed image on down and clears the text
 * on any later action. isTextValid runs the configured validators against the current text.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import flipboard.app.R;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.AndroidUtil;

import java.util.Iterator;

public class FLEditText extends MaterialEditText implements View.OnTouchListener, FLTextIntf {

    private Drawable clearIcon;
    private boolean showClearIcon;
    private Drawable clearIconPressed;
    /**
     * Converted from 11 dp to pixels. It is used both as the icon's compound padding and as extra
     * height in the onTouch hit band. It is set after the super constructor returns and before
     * initFromAttributes, so it is ready for the first updateClearIcon call.
     */
    final int iconTouchSlop = AndroidUtil.dpToPx(11.0f, getContext());

    public FLEditText(Context context) {
        super(context, null);
        initFromAttributes(context, null);
    }

    public FLEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public FLEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {

        // In EditMode ignore custom stuff
        if (isInEditMode()) {
            return;
        }

        AndroidUtil.setupPaint(getPaint());

        if (attrs != null) {
            // Each TypedArray is recycled as soon as its values are read; a second array is then
            // obtained for the FLEditText styleable.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FLTextView);

            // With no fontName, "normal" is used unless android:textStyle is "0x1"
            // or "0x3", which map to "bold"; any other style stays "normal".
            String typeName = a.getString(R.styleable.FLTextView_fontName);
            if (typeName == null) {
                typeName = "normal";
                String typeStyle = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (typeStyle != null && (
                        typeStyle.equals("0x1") || typeStyle.equals("0x3"))) { // todo support all the combinations (with italic, etc)
                    typeName = "bold";
                }
            }

            // The typeface comes from FlipboardManager by name, so the name chosen above
            // ("normal", "bold" or the fontName value) must be known there.
            setTypeface(FlipboardManager.instance.getTypeface(typeName));
            a.recycle();

            a = context.obtainStyledAttributes(attrs, R.styleable.FLEditText);
            // Defaults to false, so a view built without attributes never shows the clear icon.
            showClearIcon = a.getBoolean(R.styleable.FLEditText_showClearIcon, false);
            boolean showUnderline = a.getBoolean(R.styleable.FLEditText_showUnderline, false);
            a.recycle();

            // The underline is hidden unless showUnderline is true. With null attrs this call is
            // skipped.
            setHideUnderline(!showUnderline);
        }

        // Only onTextChanged matters: it makes the icon appear on the first typed character and
        // disappear when the text becomes empty.
        this.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            public void afterTextChanged(Editable s) {}
        });
        this.setOnTouchListener(this);
        // Covers text that was already set before the watcher existed.
        updateClearIcon();
        setAccentTypeface(FlipboardManager.instance.accentTypeface);
    }

    @Override
    public final void setTextSizeWithUnit(int unit, int size) {
        // Converts the size to pixels with the display metrics, e.g. unit DIP with size 16 at
        // density 2.0 gives 32 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(unit, size, getContext().getResources().getDisplayMetrics()));
    }

    @SuppressWarnings("deprecation")
    private void setClearIconPressed(boolean pressed) {
        // Both drawables are loaded on first use and share square bounds taken from the normal
        // icon's intrinsic height, e.g. 24 gives bounds 0,0,24,24.
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_clear, null);
            int sz = clearIcon.getIntrinsicHeight();
            clearIcon.setBounds(0, 0, sz, sz);
            clearIconPressed = ResourcesCompat.getDrawable(getResources(), R.drawable.edit_text_clear_pressed, null);
            clearIconPressed.setBounds(0, 0, sz, sz);
        }
        setCompoundDrawablePadding(iconTouchSlop);
        // Keeps the left, top and bottom drawables and replaces only the right slot.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                (pressed ? clearIconPressed : clearIcon),
                getCompoundDrawables()[3]);
    }

    /**
     * Does nothing when showClearIcon is false. Otherwise empty text empties the right slot, and
     * any text puts the unpressed icon there, which also resets the pressed image after a touch.
     */
    final void updateClearIcon() {
        if (showClearIcon) {
            if (getText().toString().equals("")) {
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
            } else {
                this.setClearIconPressed(false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Only a right drawable shown as the clear icon counts, not one set in the layout.
        // Hit area: x past the right padding minus the icon width, and y in a band centred
        // vertically. For example, with height 48, icon 24 and slop 11 px, y must be between 6 and
        // 41 (integer division).
        if (showClearIcon && getCompoundDrawables()[2] != null && e.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) &&
                e.getY() > (getHeight() - clearIcon.getIntrinsicHeight() - iconTouchSlop) / 2 &&
                e.getY() < (getHeight() + clearIcon.getIntrinsicHeight() + iconTouchSlop) / 2) {
            // ACTION_DOWN only swaps in the pressed image. Any other action inside the area (move,
            // up, cancel) clears the text, and the watcher then removes the icon.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                this.setClearIconPressed(true);
            } else {
                this.setText("");
            }
        }
        // Returning false leaves the touch to the normal EditText handling, so focus and cursor
        // placement still work.
        return false;
    }

    public final boolean isTextValid() {
        if (getValidators() != null && !getValidators().isEmpty()) {
            CharSequence text = this.getText();
            // Each validator is told whether the text is empty along with the text itself.
            boolean checkIsEmpty = text.length() == 0;
            Iterator<METValidator> iterator = getValidators().iterator();

            METValidator validator;
            // Walks the validators in order: it returns true once all have passed and false at the
            // first one that rejects. With no validator list or an empty one, the result is true.
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                validator = iterator.next();
            } while (validator.isValid(text, checkIsEmpty));

            return false;
        } else {
            return true;
        }
    }
}
