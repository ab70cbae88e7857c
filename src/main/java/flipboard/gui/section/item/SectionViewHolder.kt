package flipboard.gui.section.item

import flipboard.model.FeedItem

/** A view on a section page that shows one item. */
interface SectionViewHolder {
    val item: FeedItem
}
