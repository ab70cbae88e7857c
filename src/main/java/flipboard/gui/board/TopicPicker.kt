/*
 * Shows a list of Sections as pill-shaped labels that flow into rows stacked inside this vertical
 * layout, and keeps a separate selected list that taps on the labels toggle. setTopics and
 * addTopic both change the two lists and then call layoutLabels, which rebuilds every row and
 * label from topics and selectedTopics, so those lists are the only state the views reflect. The
 * listener always gets a copy of the selected list. It is called from addTopic and from taps,
 * never from setTopics.
 */
package flipboard.gui.board

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.app.R
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import flipboard.toolbox.getColorCompat

/**
 * Topics as labels in rows that wrap at a given width. Tapping a label selects or deselects it,
 * and the listener gets the selected topics.
 */
class TopicPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnSelectedTopicsChangedListener {
        fun onSelectedTopicsChanged(selected: List<Section>)
    }

    /**
     * This is called with a snapshot made by toList(), so a listener that keeps the list does not
     * see later toggles.
     */
    var onSelectedTopicsChangedListener: OnSelectedTopicsChangedListener? = null
    val topics = mutableListOf<Section>()
    /**
     * This holds a subset of topics. A topic toggled on again goes to the end, so the order here
     * can differ from the display order.
     */
    private val selectedTopics = mutableListOf<Section>()
    /** The width the rows fill. */
    var widthPx = 0
        private set
    private val gap = AndroidUtil.dpToPx(8f, context)

    init {
        orientation = VERTICAL
    }

    /** Shows the topics in rows no wider than widthPx; all start selected unless told otherwise. */
    fun setTopics(topics: List<Section>, widthPx: Int, selected: Boolean = true) {
        this.topics.clear()
        this.topics.addAll(topics)
        selectedTopics.clear()
        // No listener call happens here, so an initial selection is never reported.
        if (selected) selectedTopics.addAll(topics)
        this.widthPx = widthPx
        layoutLabels()
    }

    /** Adds a topic, selected, and tells the listener. */
    fun addTopic(topic: Section) {
        topics.add(topic)
        selectedTopics.add(topic)
        layoutLabels()
        onSelectedTopicsChangedListener?.onSelectedTopicsChanged(selectedTopics.toList())
    }

    private fun layoutLabels() {
        // Every call drops all rows and labels and builds them again from scratch, so any earlier
        // view state is lost.
        removeAllViews()
        var row: LinearLayout? = null
        var rowWidth = 0
        for (topic in topics) {
            val label = TextView(context)
            label.text = topic.title
            // With gap at 16 px (8dp at density 2), the padding is 24 px left and right and 8 px
            // top and bottom.
            label.setPadding(gap * 3 / 2, gap / 2, gap * 3 / 2, gap / 2)
            style(label, topic in selectedTopics)
            label.setOnClickListener {
                // If remove returns false the topic was not selected, so it is added. One tap
                // therefore flips the state either way.
                if (!selectedTopics.remove(topic)) selectedTopics.add(topic)
                style(label, topic in selectedTopics)
                onSelectedTopicsChangedListener?.onSelectedTopicsChanged(selectedTopics.toList())
            }
            // The label is measured at its natural size so its width is known before it is placed
            // in a row.
            label.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            // The width counts the label's right margin (gap) as well. At gap 16, a 120 px label
            // takes 136 px, so with widthPx 300 the third such label (408 > 300) starts a new row.
            val width = label.measuredWidth + gap
            // The check rowWidth > 0 lets a label wider than widthPx sit alone in a fresh row
            // instead of opening empty rows. With widthPx 0, every label gets its own row.
            if (row == null || rowWidth > 0 && rowWidth + width > widthPx) {
                row = LinearLayout(context)
                addView(row)
                rowWidth = 0
            }
            row.addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { setMargins(0, 0, gap, gap) })
            rowWidth += width
        }
    }

    /** Selected: filled with the accent colour; otherwise outlined. */
    private fun style(label: TextView, selected: Boolean) {
        label.isSelected = selected
        val background = GradientDrawable()
        // A new drawable is made on every toggle, so the selected and unselected looks never share
        // state.
        background.cornerRadius = gap * 2f
        if (selected) {
            background.setColor(resources.getColorCompat(R.color.accent))
        } else {
            // The stroke is a quarter of gap (2dp). An unselected label has no fill.
            background.setStroke(gap / 4, resources.getColorCompat(R.color.primary_disabled_dark_text))
        }
        label.background = background
        label.setTextColor(resources.getColorCompat(if (selected) R.color.white else R.color.primary_dark_text))
    }
}
