/*
 * A pull-to-refresh header view with an arrow and a message. Setting willRefresh flips the arrow
 * and swaps the message between release-to-refresh and drag-to-refresh.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import butterknife.bindView
import flipboard.app.R
import flipboard.gui.FLTextView

class PullToRefreshPage : RelativeLayout {
    val arrowView: View by bindView(R.id.loading_arrow)
    val textView: FLTextView by bindView(R.id.loading_message)

    var willRefresh: Boolean = false
        set(refresh) {
            if (refresh != this.willRefresh) {
                field = refresh
                if (refresh) {
                    arrowView.animate().rotationBy(180f).setDuration(300).start()
                    textView.setText(R.string.loading_release_to_refresh)
                } else {
                    arrowView.animate().rotationBy(-180f).setDuration(300).start()
                    textView.setText(R.string.loading_drag_to_refresh)
                }
            }
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
