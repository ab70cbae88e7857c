// Stand-in for the bottom sheet library (not served): only the members this app calls.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one sheet view at its bottom edge: first peeking (only the peek height shows), fully after
 * expandSheet(). dismissSheet() removes it.
 */
public class BottomSheetLayout extends FrameLayout {
    private View sheetView;
    private float peekSheetTranslation;
    private boolean expanded;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Height of the sheet's visible part while it peeks. */
    public void setPeekSheetTranslation(float peekSheetTranslation) {
        this.peekSheetTranslation = peekSheetTranslation;
        placeSheet();
    }

    /**
     * The sheet appears at once, with no animation and no dimmed backdrop, unlike the library,
     * which animates it in.
     */
    public void showWithSheetView(View view) {
        if (sheetView != null) {
            removeView(sheetView);
        }
        sheetView = view;
        expanded = false;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        placeSheet();
    }

    public void expandSheet() {
        expanded = true;
        placeSheet();
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /**
     * Removes the view at once; the library animates the sheet out first.
     */
    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeSheet();
    }

    private void placeSheet() {
        if (sheetView != null) {
            float hidden = sheetView.getHeight() - peekSheetTranslation;
            sheetView.setTranslationY(expanded || peekSheetTranslation <= 0 ? 0 : Math.max(0, hidden));
        }
    }
}
