/*
 * Size, current page and view, and instant or animated page changes, as FlipView offers them.
 */
package flipboard.flip;

import android.view.View;

/** A pager of pages, one shown at a time. */
public interface ViewPagerInterface {
    int getWidth();

    int getHeight();

    View getCurrentView();

    int getCurrentItem();

    void setCurrentItem(int item, boolean animate);
}
