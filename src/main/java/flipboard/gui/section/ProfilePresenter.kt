/*
 * Connects the user's profile section to a FlipView. createView must run first and keeps the view;
 * attach binds a SectionViewPresenter to it, and detach unbinds it.
 */
package flipboard.gui.section

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import flipboard.flip.FlipView
import flipboard.service.FlipboardManager

/** The profile page of the boards screen: the user's profile section in a FlipView, bound while the page is attached. */
class ProfilePresenter(private val activity: FlipboardActivity) {
    private var flipView: FlipView? = null
    private var presenter: SectionViewPresenter? = null

    fun createView(inflater: LayoutInflater, container: ViewGroup): View = FlipView(inflater.context).also { flipView = it }

    fun attach() {
        // attach does nothing when createView has not run yet or when no user or profile section
        // is available.
        val view = flipView ?: return
        val section = FlipboardManager.instance.user?.profileSection ?: return
        // The lambda hands the presenter this screen's activity whenever it asks. The new
        // presenter is kept so detach can unbind it.
        presenter = SectionViewPresenter("profile", false, section, null) { activity }.also { it.bind(view) }
    }

    fun detach() {
        presenter?.unbind()
        // Clearing the field makes a second detach call a no-op.
        presenter = null
    }
}
