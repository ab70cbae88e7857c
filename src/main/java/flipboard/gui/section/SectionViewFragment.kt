/*
 * Shows one section in a flip view. newInstance packs the section id, navigation source and
 * pull-to-refresh flag into arguments. onCreate builds a presenter only when the user has that
 * section. The presenter is bound to a new FlipView in onCreateView and unbound in onDestroyView.
 * Results from the subsection picker restore the selected header's background and may open a
 * different section.
 */
package flipboard.gui.section

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardPageFragment
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.service.FlipboardManager
import flipboard.util.ActivityUtil

class SectionViewFragment : FlipboardPageFragment() {
    var presenter: SectionViewPresenter? = null

    init {
        retainAcrossConfigChanges()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are required here; newInstance supplies them.
        val args = arguments!!
        val sectionId = args.getString(sectionIdKey())
        val navFrom = args.getString(navFromKey()) ?: ""
        val pullToRefresh = args.getBoolean(pullToRefreshKey())
        val section = FlipboardManager.instance.user.getSectionById(sectionId)
        // With no matching section the presenter stays null, so binding, unbinding and result
        // handling all do nothing.
        if (section != null) {
            presenter = SectionViewPresenter(navFrom, pullToRefresh, section, this) { flipboardActivity }
            presenter?.pullToRefreshEnabled = true
        }
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val flipView = FlipView(inflater.context)
        flipView.id = R.id.ID_FLIPVIEW
        presenter?.bind(flipView)
        return flipView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.unbind()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        val presenter = presenter
        if (presenter!=null) {
            val activity = presenter.getActivity()
            if (activity != null) {
                // Only results for the subsection request are handled here; all results still
                // reach the superclass call below.
                if (requestCode == subsectionRequestCode()) {
                    val selectedView = presenter.selectedView
                    if (selectedView != null) {
                        // The background depends on whether the view's tag equals darkHeaderTag();
                        // the selection is then cleared whatever the result.
                        selectedView.setBackgroundResource(if (darkHeaderTag() == presenter.selectedView?.tag) R.drawable.header_background_selected else R.drawable.header_background)
                    }
                    // The selection is cleared even when the picker was cancelled.
                    presenter.selectedView = null
                    if (resultCode == Activity.RESULT_OK && result != null) {
                        // The picker returns its choice in the sid extra; picking the section
                        // already shown opens nothing.
                        val selectedSid = result.getStringExtra("sid")
                        if (!presenter.section.isSameSection(selectedSid)) {
                            ActivityUtil.openSection(activity, selectedSid, "Title", "Service", "image", "masthead")
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, result)
    }

    companion object {
        /**
         * The returned fragment reads these three values back in onCreate under the same keys.
         */
        fun newInstance(sectionId: String, navFrom: String, pullToRefresh: Boolean): SectionViewFragment {
            val args = Bundle(2)
            args.putString(sectionIdKey(), sectionId)
            args.putString(navFromKey(), navFrom)
            args.putBoolean(pullToRefreshKey(), pullToRefresh)
            val fragment = SectionViewFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
