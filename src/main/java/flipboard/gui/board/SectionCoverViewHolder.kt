/*
 * Holds the views of one section cover page and the state the pager adapter attaches to it: the
 * section shown and the fetch-event subscription, which the adapter sets when building the page
 * and clears when destroying it. Construction inflates four topic labels into the preview
 * container, and setRefreshing switches between the refresh button and the spinner.
 */
package flipboard.gui.board

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.bindView
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.service.Section
import rx.Subscription

class SectionCoverViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var section: Section? = null

    val visibleArea: View by bindView(R.id.visible_part_of_cover)
    private val previewView: ViewGroup by bindView(R.id.preview_items)
    val backgroundImageView: FLMediaView by bindView(R.id.background_image_view)
    val refreshButton: View by bindView(R.id.refresh_button)
    private val refreshSpinner: View by bindView(R.id.refresh_spinner)
    val topicsLabel: View by bindView(R.id.topics_label)
    val editButton: View by bindView(R.id.edit_board_button)

    var subscription: Subscription? = null

    val topicLabels = mutableListOf<FLTextView>()

    init {
        // Inserting at indices 1 to 4 places the labels in order after the container's first
        // existing child.
        for (i in 1..4) {
            val label = LayoutInflater.from(view.context).inflate(R.layout.tag_label_view, previewView, false) as FLTextView
            topicLabels.add(label)
            previewView.addView(label, i)
        }
    }

    fun setRefreshing(refreshing: Boolean) {
        // INVISIBLE rather than GONE keeps both views' space, so switching them does not shift the
        // layout.
        if (refreshing) {
            refreshButton.visibility = View.INVISIBLE
            refreshSpinner.visibility = View.VISIBLE
        } else {
            refreshButton.visibility = View.VISIBLE
            refreshSpinner.visibility = View.INVISIBLE
        }
    }

}
