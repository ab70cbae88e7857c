/*
 * The watcher passes each trimmed text change to search, whose subscription is kept so the next
 * change can cancel it, whether it is still waiting or already requesting. Results reach the
 * observer on the main thread.
 */
package flipboard.gui.board

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import flipboard.app.R
import flipboard.gui.FLTextWatcherAdapter
import flipboard.model.TopicInfo
import flipboard.service.FlapClient
import rx.Observable
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * A topic search field. Typing searches the topics whose title contains the text, once the text
 * has rested for 300 ms; the results (empty for no text) go to the search result observer. A new
 * search cancels the one still running.
 */
class SearchBar(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    private var searchResultObserver: Observer<List<TopicInfo>>? = null
    private var search: Subscription? = null

    init {
        setSingleLine()
        setHint(R.string.gui_search_topics_hint)
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0)
        addTextChangedListener(object : FLTextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) = search(s.toString().trim())
        })
    }

    fun setSearchResultObserver(observer: Observer<List<TopicInfo>>) {
        searchResultObserver = observer
    }

    private fun search(query: String) {
        search?.unsubscribe()
        // Without an observer nothing is searched, though the old search is still cancelled; text
        // typed before an observer is set is not searched later.
        val observer = searchResultObserver ?: return
        // Example: typing "art" quickly starts three timers; "a" and "ar" are cancelled before
        // they fire, so only "art" is requested.
        val results = if (query.isEmpty()) Observable.just(emptyList<TopicInfo>()) else Observable.timer(300, TimeUnit.MILLISECONDS)
                .flatMap { FlapClient.getTopicSuggestions(query) }
                .map { topics -> topics.filter { it.title?.contains(query, ignoreCase = true) == true } }
        search = results.observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /** Clears the search, drops the focus and hides the keyboard. */
    fun reset() {
        // The watcher sees the emptied text and sends the observer an empty list, which clears the
        // shown results.
        setText("")
        clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }
}
