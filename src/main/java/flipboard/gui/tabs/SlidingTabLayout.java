/*
 * Keeps a horizontal row of TextView tabs in a scroll view in step with a ViewPager. setViewPager
 * builds the tabs from the adapter and registers pageListener. Every page change then goes through
 * select, which marks the tab selected, stores selectedPage, schedules a scroll and invalidates,
 * so dispatchDraw paints the underline under that tab. selectedPage is the only state shared
 * between select and drawing. It stays -1, and no underline is drawn, until setViewPager runs.
 */
package flipboard.gui.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;

/**
 * A scrolling strip of tabs for a ViewPager, one tab per page. Tapping a tab shows its page; the
 * strip follows the pager, underlining the current page's tab and scrolling it into view with a
 * given number of tabs still showing before it.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private int leadingTabs;
    private int selectedPage = -1;

    /**
     * Only page selection is followed, not drag offsets, so the underline jumps to the new tab
     * rather than sliding.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport on, the tab strip is stretched to at least the scroll view's width
        // when the tabs are narrower.
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(color(R.color.accent));
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.gui_tab_indicator_height);
    }

    /**
     * Builds a tab per page of the adapter; called again after the pages change, it rebuilds them.
     * leadingTabs is how many tabs before the current one stay in view.
     */
    public <A extends PagerAdapter & TabStripElements> void setViewPager(int leadingTabs, final ViewPager pager, A adapter) {
        if (viewPager != null) {
            // Removing the old listener stops an earlier pager from driving this strip. Setting
            // the same pager again does not register it twice.
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        this.leadingTabs = leadingTabs;
        strip.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.gui_tab_padding);
        // The first matching state wins. Selected tabs get the dark text colour, and the empty
        // state set matches every other tab, which gets the disabled colour.
        ColorStateList textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{color(R.color.primary_dark_text), color(R.color.primary_disabled_dark_text)});
        for (int page = 0; page < adapter.getCount(); page++) {
            TextView tab = new TextView(getContext());
            int label = adapter.getTabLabelRes(page);
            // A non-zero label resource takes precedence over the adapter's page title.
            tab.setText(label != 0 ? getResources().getText(label) : adapter.getPageTitle(page));
            // Passing 0 as the icon leaves the tab without a drawable.
            tab.setCompoundDrawablesWithIntrinsicBounds(adapter.getTabIconRes(page), 0, 0, 0);
            tab.setCompoundDrawablePadding(padding / 2);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(textColors);
            final int target = page;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(target);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(pageListener);
        // The pager does not call onPageSelected for the page already showing, so the current tab
        // is selected directly here.
        select(pager.getCurrentItem());
    }

    private int color(int id) {
        return ResourcesCompat.getColor(getResources(), id, null);
    }

    private void select(int page) {
        selectedPage = page;
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Setting the selected state switches each tab's text colour through the
            // ColorStateList.
            strip.getChildAt(i).setSelected(i == page);
        }
        // Scrolling targets the tab leadingTabs before the current one, clamped at 0. With
        // leadingTabs 1, page 3 scrolls to tab 2's left edge, and page 0 scrolls to tab 0.
        final View first = strip.getChildAt(Math.max(0, page - leadingTabs));
        if (first != null) {
            // After layout, when the tab's position is known.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(first.getLeft(), 0);
                }
            });
        }
        // The underline is drawn in dispatchDraw, so a redraw is needed for it to follow the new
        // selection.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The underline is drawn after the tabs, so it sits on top of them. It spans the selected
        // tab horizontally and fills the bottom indicatorHeight pixels.
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(selectedPage);
        // getChildAt returns null for an index out of range, such as the initial -1, so nothing is
        // drawn then.
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
        }
    }
}
