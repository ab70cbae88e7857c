/*
 * Builds a horizontal row of text buttons under an item. Each button sends its click, with the
 * section, the item and the clicked view, to FlipboardUtil.performItemAction.
 */
package flipboard.gui.section

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.FlipboardUtil

/** The actions under an item: the primary (like) and secondary (comment) ones, each switched by an experiment. */
class ItemActionBar(context: Context, section: Section, item: FeedItem) : LinearLayout(context) {
    init {
        // The flags are read only while a bar is being built, so changing them affects only bars
        // made afterwards. When both are on, like comes before comment.
        if (primaryActionEnabled) addAction(R.id.like_button, R.string.section_action_like, section, item)
        if (secondaryActionEnabled) addAction(R.id.comment_button, R.string.section_action_comment, section, item)
    }

    private fun addAction(id: Int, label: Int, section: Section, item: FeedItem) {
        val button = TextView(context)
        button.id = id
        button.setText(label)
        val pad = resources.getDimensionPixelSize(R.dimen.section_item_padding)
        // There is no top padding, and the bottom padding is half the side padding.
        button.setPadding(pad, 0, pad, pad / 2)
        button.setOnClickListener { FlipboardUtil.performItemAction(section, item, it, "layout_item") }
        addView(button)
    }

    companion object {
        /**
         * These flags live in the companion object, so they are shared by every bar in the process
         * and can be set from Java as plain static fields.
         */
        @JvmField var primaryActionEnabled = true
        @JvmField var secondaryActionEnabled = true
    }
}
