/*
 * SlidingTabLayout requires its adapter to implement this alongside PagerAdapter. A non-zero label
 * resource replaces the page title.
 */
package flipboard.gui.tabs;

/**
 * What a pager adapter gives its tabs besides the page title: an icon and a label resource, 0 for
 * none.
 */
public interface TabStripElements {
    int getTabIconRes(int index);

    int getTabLabelRes(int index);
}
