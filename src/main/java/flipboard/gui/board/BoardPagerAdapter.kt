/*
 * Supplies the pages of a horizontal pager: a profile page first, one cover page per section, and
 * a create-board page last. instantiateItem builds each page and tags it with its presenter or
 * SectionCoverViewHolder. destroyItem reads that tag to detach the presenter or end the cover's
 * event subscription. Cover pages listen to their section's fetch events on the main thread to
 * switch the refresh spinner and reload the cover image. getItemPosition maps a kept view back to
 * its page using the current sections list.
 */
package flipboard.gui.board

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.app.FlipboardApplication
import flipboard.gui.section.ProfilePresenter
import flipboard.gui.tabs.TabStripElements
import flipboard.model.FeedItem
import flipboard.model.Image
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.Load
import rx.android.schedulers.AndroidSchedulers

class BoardPagerAdapter(
        private val context: Context,
        private val parentView: View,
        private val itemClickListener: (Section, View) -> Unit,
        private val longClickListener: (Section) -> Boolean,
        private val onEditBoardListener: (Section) -> Unit,
        private var onCreateBoardListener: BoardCreatorView.OnCreateBoardListener)
: PagerAdapter(), TabStripElements {

    /**
     * Copied from the user's sections when the adapter is created; page i (1 to sections.size)
     * shows sections[i-1].
     */
    var sections: List<Section> = FlipboardManager.instance.user().sections().toList()

    /**
     * Width of the neighbouring page left in view, used by getPageWidth to narrow cover pages.
     */
    private val pageGapPx: Int = context.resources.getDimensionPixelSize(R.dimen.page_peek)
    /**
     * Subtracted from the parent's width to size each cover page's root view.
     */
    private var sideGapPx: Int = context.resources.getDimensionPixelSize(R.dimen.board_cover_side_gap)

    companion object {
        @JvmStatic
        fun isProfilePosition(position: Int): Boolean {
            return position == 0
        }
    }

    /**
     * The last page: with 3 sections the count is 5, so this is position 4.
     */
    private fun isCreateBoardPosition(position: Int): Boolean {
        return position == count-1
    }

    override fun getCount(): Int {
        // Magazine cover pages plus one for the profile page and one for the create board page
        return sections.size + 2
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val v: View
        if (isProfilePosition(position)) {
            // Assumes the pager sits inside a FlipboardActivity; the cast throws otherwise.
            val activity = container.context as FlipboardActivity
            val presenter = ProfilePresenter(activity)
            v = presenter.createView(activity.layoutInflater, container)
            // The tag lets destroyItem and getItemPosition recognise this page.
            v.tag = presenter
            container.addView(v)
            // Attached only after the view is in the container; destroyItem detaches it.
            presenter.attach()
        } else if (isCreateBoardPosition(position)) {
            v = BoardCreatorView(container.context)
            v.setOnCreateBoardListener(onCreateBoardListener)
            container.addView(v)
        } else {
            // Magazines come after profile page
            val index = position - 1

            // Inflated without attaching so its width can be set first; it is added to the
            // container further down.
            val holder = SectionCoverViewHolder(LayoutInflater.from(context).inflate(R.layout.board_cover, container, false))
            if (holder is SectionCoverViewHolder) {
                holder.itemView.layoutParams.width = parentView.width - sideGapPx
                val section = sections[index]
                holder.section = section

                // Clear the existing cover before loading the new one
                Load.clear(holder.backgroundImageView)

                holder.topicLabels.forEach { it.visibility = View.GONE }
                // Duplicate topic titles are dropped before filling labels. With titles A, B, A,
                // C, D, E and four labels, the page shows A, B, C, D.
                val titles = section.topics.map { it.title }.distinct()
                val labelsToDisplay = Math.min(holder.topicLabels.size, titles.size)
                for (i in 0..labelsToDisplay-1) {
                    val label = holder.topicLabels[i]
                    label.text = titles[i]
                    label.visibility = View.VISIBLE
                }
                // The topics heading is hidden when there is no topic to show.
                holder.topicsLabel.visibility = if (labelsToDisplay == 0) View.GONE else View.VISIBLE

                loadCoverImage(holder, section.coverItem())
                holder.setRefreshing(section.isFetching())
                val eventBus = section.itemEventBus
                // Kept on the holder so destroyItem can unsubscribe. FETCH_ENDED reloads the cover
                // so it follows the section's cover item after the fetch.
                holder.subscription = eventBus.events().observeOn(AndroidSchedulers.mainThread()).subscribe { event ->
                    if (event.message == Section.SectionItemMessage.FETCH_STARTED) {
                        holder.setRefreshing(true)
                    } else if (event.message == Section.SectionItemMessage.FETCH_ENDED) {
                        holder.setRefreshing(false)
                        loadCoverImage(holder, section.coverItem())
                    }
                }

                holder.itemView.setOnClickListener({
                    itemClickListener(section, holder.visibleArea)
                })
                holder.itemView.setOnLongClickListener({
                    longClickListener(section)
                })
                holder.refreshButton.setOnClickListener {
                    // The spinner is shown only when refresh returns true.
                    if (section.refresh(true)) {
                        holder.setRefreshing(true)
                    }
                }
                holder.editButton.setOnClickListener {
                    onEditBoardListener(section)
                }
            }
            holder.itemView.tag = holder
            container.addView(holder.itemView)
            v = holder.itemView
        }
        return v
    }

    /**
     * Views without a matching tag, such as the create-board page, are only removed.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        val tag = obj.tag
        if (tag is ProfilePresenter) {
            tag.detach()
        } else if (tag is SectionCoverViewHolder) {
            val subscription = tag.subscription
            subscription?.unsubscribe()
            tag.subscription = null
        }
    }

    override fun getItemPosition(obj: Any): Int {
        val tag = (obj as View).tag
        when (tag) {
            is ProfilePresenter -> {
                // Position of the profile page never changes
                return PagerAdapter.POSITION_UNCHANGED
            }
            is SectionCoverViewHolder -> {
                // Matches by the section object the holder kept, so a section at sections index 2
                // is reported at page 3.
                val index = sections.indexOf(tag.section)
                if (index > 0) {
                    // Position of the section needs to be increased by one to reserve space for profile page
                    return index+1
                }
            }
        }
        // Need to recreate all views because indices of sections have shifted
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key object.
        return view == obj
    }

    override fun getPageWidth(index: Int): Float {
        if (isProfilePosition(index) || isCreateBoardPosition(index)) {
            return 1.0f
        }
        // Cover pages take a fraction below 1 so part of the next page shows; with pageGapPx 40
        // and a measured width of 1000 the result is 0.96.
        return 1.0f-pageGapPx.toFloat()/parentView.measuredWidth
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val title: String?
        if (isProfilePosition(position)) {
            // The profile tab shows the name of the account found under this service id. It falls
            // back to the create-account text when the account or its name is missing.
            val account = FlipboardManager.instance.user().findAccount("flipboard")
            account ?: return FlipboardApplication.instance.getString(R.string.create_account)
            title = account.name ?: return FlipboardApplication.instance.getString(R.string.create_account)
        } else if (isCreateBoardPosition(position)) {
            title = FlipboardApplication.instance.getString(R.string.create_board)
        } else {
            val section = sections[position-1]
            title = section.title().toUpperCase()
        }
        return title
    }

    /**
     * No tab supplies an icon or label resource; 0 is returned for every index.
     */
    override fun getTabIconRes(index: Int): Int {
        return 0
    }

    override fun getTabLabelRes(index: Int): Int {
        return 0
    }

    /**
     * Uses the item's image when it is present with a valid URL, otherwise the default magazine
     * image from the config; a null item takes the default path.
     */
    fun loadCoverImage(holder: SectionCoverViewHolder, item: FeedItem?) {
        var image: Image? = null
        if (item != null) {
            image = item.image
        }
        if (image != null && image.hasValidUrl()) {
            Load.with(context)
                    .load(image)
                    .into(holder.backgroundImageView)
        } else {
            Load.with(context)
                    .loadUrl(FlipboardManager.instance.config().DefaultMagazineImageURLString)
                    .into(holder.backgroundImageView)
        }
    }
}
