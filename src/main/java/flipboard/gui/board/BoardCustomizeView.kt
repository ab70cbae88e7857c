/*
 * Three topic pickers work together: the board's own topicPicker, a lazily added suggestions
 * picker and a search results picker. showCandidates rebuilds both candidate lists whenever
 * suggestions or search results arrive or a candidate is added, leaving out topics the board
 * already has. As an Observer it takes topic lists such as a SearchBar's results.
 */
package flipboard.gui.board

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.bindView
import flipboard.app.R
import flipboard.model.BoardInfo
import flipboard.model.TopicInfo
import flipboard.service.FlapClient
import flipboard.service.Section
import rx.Observer
import rx.android.schedulers.AndroidSchedulers

/**
 * The board editor (layout board_edit_layout). The topic picker holds the board's topics; tapping
 * a suggested topic or a search result adds it to them. The board section's topic subsections
 * follow the picker's selection, which is saved on the server; the board list then reloads.
 */
class BoardCustomizeView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
        TopicPicker.OnSelectedTopicsChangedListener, Observer<List<TopicInfo>> {

    /**
     * Must be set before the board picker reports a change, as onSelectedTopicsChanged reads it.
     */
    lateinit var section: Section
    /**
     * Each bound view is looked up by id on first use, so the layout must be inflated by then.
     */
    val boardTitleView: TextView by bindView(R.id.board_customize_title)
    val topicPicker: TopicPicker by bindView(R.id.board_customize_topic_picker)
    val searchBar: SearchBar by bindView(R.id.board_customize_search_bar)
    val dynamicLayout: ViewGroup by bindView(R.id.board_customize_dynamic_layout)
    val navBackButton: View by bindView(R.id.board_customize_nav_back)

    private var suggestedTopics = emptyList<TopicInfo>()
    private var foundTopics = emptyList<TopicInfo>()
    /** Search results, right under the search bar's row while there are any. */
    private val searchResults by lazy { TopicPicker(context).also { addView(it, 1) } }
    private val suggestionsTitle by lazy { TextView(context).also { it.setText(R.string.gui_suggested_topics) } }
    /**
     * First use adds the title and then the picker to dynamicLayout, so the title sits above its
     * list.
     */
    private val suggestions by lazy {
        dynamicLayout.addView(suggestionsTitle)
        TopicPicker(context).also { dynamicLayout.addView(it) }
    }
    /** A tapped candidate joins the board's topics and leaves the candidates. */
    private val addToBoard = object : TopicPicker.OnSelectedTopicsChangedListener {
        override fun onSelectedTopicsChanged(selected: List<Section>) {
            selected.forEach { topicPicker.addTopic(it) }
            showCandidates()
        }
    }

    /** Touching the search bar calls the listener (it makes room for results). */
    fun setOnSearchTopicButtonClick(listener: View.OnClickListener) {
        searchBar.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) listener.onClick(v)
            // Returning false lets the EditText still handle the touch itself.
            false
        }
    }

    fun setSuggestedTopics(topics: List<TopicInfo>) {
        suggestedTopics = topics
        showCandidates()
    }

    /** The board keeps its other subsections and gets the selected topics, here and on the server. */
    override fun onSelectedTopicsChanged(selected: List<Section>) {
        // Only topic subsections are removed. Example: [A (not a topic), T1, T2] with T2 and T3
        // selected becomes [A, T2, T3]; new topics go to the end.
        section.subsections.removeAll { it.isTopic && it !in selected }
        section.subsections.addAll(selected.filter { it !in section.subsections })
        // The local subsections change before the server answers; the context must be a
        // BoardActivity for the result observer.
        FlapClient.updateBoardTopics(section.remoteId, selected.map { it.remoteId })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(LongClickAlertDialogObserver(context as BoardActivity))
    }

    override fun onNext(topics: List<TopicInfo>) {
        foundTopics = topics
        showCandidates()
    }

    /**
     * A failed search leaves the earlier results shown.
     */
    override fun onError(e: Throwable) {}

    override fun onCompleted() {}

    /** Suggestions and search results, without the topics the board already shows. */
    private fun showCandidates() {
        val shown = topicPicker.topics.map { it.remoteId }
        listOf(suggestions to suggestedTopics, searchResults to foundTopics).forEach { (picker, infos) ->
            picker.setTopics(infos.filter { it.remoteid !in shown }.map { topicSection(it) }, topicPicker.widthPx, false)
            picker.onSelectedTopicsChangedListener = addToBoard
        }
        // An empty result list hides its picker; for suggestions only the title hides, and the
        // empty picker stays.
        searchResults.visibility = if (searchResults.topics.isEmpty()) View.GONE else View.VISIBLE
        suggestionsTitle.visibility = if (suggestions.topics.isEmpty()) View.GONE else View.VISIBLE
    }

    /** A section for the topic, marked as a topic the way a board's own topics are. */
    private fun topicSection(topic: TopicInfo) = Section(BoardInfo().apply { topics = listOf(topic) }).subsections[0]
}
