/*
 * Chooses which items fill a cover page: one top story, then the rest ordered for the smaller
 * slots.
 */
package flipboard.gui.section

import flipboard.model.FeedItem

object ItemDisplayUtil {
    /** The cover story: the first item with a picture that is not a status, else the first item. */
    @JvmStatic
    fun getTopStory(items: List<FeedItem>): FeedItem = items.firstOrNull { Group.hasImage(it) && !it.isStatus() } ?: items[0]

    /** The other items for the cover's smaller slots, those with pictures first, otherwise in feed order. */
    @JvmStatic
    fun getSubcoverItems(items: List<FeedItem>, topStory: FeedItem): Array<FeedItem> =
        items.filter { it !== topStory }.sortedBy { if (Group.hasImage(it)) 0 else 1 }.toTypedArray()
}
