/*
 * Leaves out the items the signed-in user hid; with nobody signed in, no item counts as hidden.
 */
package flipboard.service;

import flipboard.model.FeedItem;

/** Decides which items are left out of layouts. */
public class ItemFilter {
    private final FlipboardManager manager;

    ItemFilter(FlipboardManager manager) {
        this.manager = manager;
    }

    /** Hidden when the signed-in user hid the item. */
    public boolean isHidden(FeedItem item) {
        User user = manager.user;
        return user != null && user.isItemHidden(item);
    }
}
