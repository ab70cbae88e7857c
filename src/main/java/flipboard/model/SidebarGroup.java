/*
 * A Gson-filled pagebox: its items, whether it shows inline, and render hints that name its type
 * and the earliest page it may appear on.
 */
package flipboard.model;

import java.util.Arrays;
import java.util.List;

/** A "pagebox": a box of extra items (or an education module) placed on a section page. */
public class SidebarGroup {
    public static class RenderHints {
        /** Pagebox types that are education modules: they get a page of their own. */
        public static final List<String> EDU_MODULES = Arrays.asList("eduFollow", "eduCreateMagazine");
        /** The first page index the pagebox may appear on. */
        public int pageIndex;
        public String type;
    }

    public boolean showInline;
    public List<FeedItem> items;
    public RenderHints renderHints;

    public RenderHints getPageboxHints() {
        return renderHints;
    }

    public boolean hasItems() {
        // False both for a missing item list and for an empty one, so callers need no separate
        // null check.
        return items != null && !items.isEmpty();
    }
}
