/*
 * Gives access to the item an activity item refers to, returning null for a null item.
 */
package flipboard.service;

import flipboard.model.FeedItem;

/** Static helpers for feed items. */
public class ItemUtil {
    /** The item an activity item (a like, a repost) refers to, or null. */
    public static FeedItem getReferredItem(FeedItem item) {
        return item != null ? item.refersTo : null;
    }
}
