/*
 * Shows a Section's items as pages in a FlipView and handles the user's actions on them. bind()
 * creates a SectionViewAdapter and subscribes to the section's item events, so that a
 * SectionPaginator can group items into pages. The paginator's callback then pushes each new list
 * of groups into the adapter. The presenter itself is the click, long-click, toolbar-menu and
 * over-flip listener, sending taps to status, video, detail or subsection screens and long presses
 * to option sheets. Each bind() must be paired with unbind(), which releases the ad manager, ends
 * the subscription and removes the layout listener.
 */
package flipboard.gui.section

import android.annotation.TargetApi
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.support.v7.widget.Toolbar
import android.util.Pair
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import flipboard.abtest.ExperimentFlags
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardPageFragment
import flipboard.activities.ItemActionOverflowSheet
import flipboard.activities.ItemOptionsSheet
import flipboard.activities.SubsectionActivity
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.flip.FlipView
import flipboard.flip.ViewPagerInterface
import flipboard.gui.section.item.SectionViewHolder
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FLAdManager
import flipboard.service.FlapClient
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.getColorCompat
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.toolbox.rx.OneByOne
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityUtil
import flipboard.util.FlipboardUtil
import flipboard.util.SocialHelper
import flipboard.util.VideoUtil
import java.util.concurrent.atomic.AtomicInteger
import rx.Observable
import rx.functions.Action1

/**
 * navFrom and allowOverflow are only handed to the adapter built in bind(). getActivity is a
 * function, so each handler reads the current activity at the moment it runs, and several handlers
 * return early when it yields null.
 */
@TargetApi(17)
public class SectionViewPresenter(private val navFrom: String, private val allowOverflow: Boolean, public val section: Section, private val fragment: FlipboardPageFragment?, public val getActivity: () -> FlipboardActivity?) : Toolbar.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener, FlipView.OnOverFlipListener {

    /**
     * Holds the same FlipView as flipView, typed by its paging interface; both are set in bind()
     * and cleared in unbind(), so paging calls made after unbind() do nothing.
     */
    private var viewPager: ViewPagerInterface? = null
    private var adapter: SectionViewAdapter? = null
    /**
     * Read only once, inside bind(), so it must be set before binding for the over-flip refresh
     * pages to be installed.
     */
    internal var pullToRefreshEnabled: Boolean = false
    var selectedView: View? = null
    /**
     * When true, the pager moves from page 0 to page 1 once at least two groups exist, and the
     * flag is then cleared. For example, with one group at bind the flag stays set; a later update
     * with three groups posts the move.
     */
    var needsScrollToFirst: Boolean = false
    private var flipView: View? = null
    private var refreshPage: PullToRefreshPage? = null
    /**
     * Shared with the adapter; the presenter itself never reads or changes it.
     */
    private val positionCounter = AtomicInteger(0)

    /**
     * Copies the pager's width into pageStart and its height into pageEnd, or 0 for each when
     * unbound. It runs on every global layout, so the paginator always sees the current page size.
     */
    private val sizeUpdater: () -> Unit = {
        paginator.pageStart = viewPager?.width ?: 0
        paginator.pageEnd = viewPager?.height ?: 0
    }

    // One instance, so that the listener added in bind() can be removed again in unbind()
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { sizeUpdater() }

    lateinit var paginator: SectionPaginator

    /**
     * The paginator's callback replaces the adapter's groups wholesale and redraws. Before bind()
     * the adapter is null, so only the pending scroll check runs.
     */
    init {
        paginator = SectionPaginator(section, fun(pages: List<Group>) {
            adapter?.let { it.groups = pages; it.notifyDataSetChanged() }
            scrollToFirstIfPending()
        })
    }

    /**
     * Acts only when the section has subsections. A null view means the caller had no header, so
     * the section_header inside the pager's current page is used instead.
     */
    private fun onSubsectionClick(view: View?) {
        if (SubsectionActivity.hasSubsections(section.subsections)) {
            var headerView = view
            if (headerView == null) {
                val currentView = viewPager?.currentView
                headerView = currentView?.findViewById(R.id.section_header)
            }
            if (headerView != null) {
                val act = getActivity() ?: return
                val intent = Intent(act, SubsectionActivity::class.java)
                intent.putExtra(SubsectionActivity.EXTRA_TITLE, section.getTitle())
                intent.putExtra(SubsectionActivity.EXTRA_SECTION_ID, section.getSectionId())
                act.startActivityForResult(intent, subsectionRequestCode())
                act.overridePendingTransition(R.anim.scale_up, 0)
                // A tag matching darkHeaderTag(), ignoring case, gets the dark highlight; any
                // other tag, including null, gets the light one.
                val tag = headerView.tag as String?
                if (tag != null && tag.equals(darkHeaderTag(), ignoreCase = true)) {
                    headerView.setBackgroundResource(R.color.header_highlight_dark)
                } else {
                    headerView.setBackgroundResource(R.color.header_highlight_light)
                }
            }
            // Records the highlighted header, or null when none was found; it is not reached when
            // the activity is gone.
            selectedView = headerView
        }
    }

    private fun scrollToFirstIfPending() {
        // All three must hold: the flag is set, the pager is on page 0 and there is a page 1 to
        // move to.
        if (needsScrollToFirst && viewPager?.currentItem == 0 && paginator.groups.size > 1) {
            // Posted, so the move runs after the current layout pass rather than during the
            // paginator update.
            flipView?.let { it.post { viewPager?.setCurrentItem(1, true) } }
            needsScrollToFirst = false
        }
    }

    /**
     * Does nothing at all when there is no activity, leaving the presenter unbound.
     */
    public fun bind(flipView: FlipView) {
        val theActivity = getActivity()
        theActivity?.let {
            val context = flipView.context
            flipView.setFallbackBackgroundColor(getColorCompat(it.resources, R.color.black))

            // Keeps one page built on each side of the visible one.
            flipView.offscreenPageLimit = 1
            flipView.setOnPageChangeListener(object : FlipView.OnPageChangeListener {

                override fun onPageChanged(i: Int) {
                    val groups = paginator.groups
                    val group: Group? = if (i < groups.size) groups[i] else null
                    if (group != null) {
                        // The ad for the page is looked up in order: the group's ad asset, then
                        // the first item with a flintAd, then the franchise item's flintAd; it may
                        // stay null and is still reported.
                        var ad: Ad? = group.adAsset?.ad
                        if (ad == null) {
                            for (item in paginator.groups[i].items) {
                                if (item.flintAd != null) {
                                    ad = item.flintAd
                                    break
                                }
                            }
                            if (ad == null) {
                                if (paginator.groups[i].franchiseMeta != null) {
                                    ad = paginator.groups[i].franchiseMeta?.item?.flintAd
                                }
                            }
                        }
                        paginator.adManager.onPageShown(i, ad, group.items.size, null)

                        // Impressions are tracked for each child of the parent item that has a
                        // value, and then for the parent item itself.
                        val parentItem = group.parentItem
                        if (parentItem != null) {
                            val parentItems = parentItem.getItems()
                            if (parentItems != null) {
                                for (item in parentItems) {
                                    if (item.impressionValue != null) {
                                        FLAdManager.trackImpression(item.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, null)
                                    }
                                }
                            }
                            if (parentItem.impressionValue != null) {
                                FLAdManager.trackImpression(parentItem.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, null)
                            }
                        }

                        for (item in group.items) {
                            // Sponsored items are tracked even when impressionValue is null, in
                            // which case the null value is passed along with their tracking URLs.
                            if (item.impressionValue == null && !item.sponsored) continue
                            FLAdManager.trackImpression(item.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION, item.impressionTrackingUrls)
                        }
                    }
                    val section = paginator.section
                    // Prefetches when fewer than five pages remain from this one. For example,
                    // with 20 groups, showing page 16 leaves 4, so more items are fetched if the
                    // section allows it.
                    if (paginator.groups.size - i < 5 && section.canFetchMore()) {
                        section.fetchMore()
                    }
                }
            })

            viewPager = flipView
            this.flipView = flipView

            val onSubsectionClick = View.OnClickListener { view -> onSubsectionClick(view) }

            // The presenter is passed in three listener positions, and the subsection listener
            // wraps the private handler above.
            adapter = SectionViewAdapter(it, section, positionCounter, this, this,
                    this, onSubsectionClick, navFrom, allowOverflow)
            var observable = paginator.section.itemEventBus.events()
            // Only when the paginator holds no groups yet are the section's current items added,
            // framed by FETCH_STARTED and FETCH_ENDED events, alongside the live item events. The
            // first fetch starts once those items have been copied.
            if (paginator.groups.isEmpty()) {
                val existingItems = Observable.just(Section.SectionItemEvent(Section.SectionItemMessage.FETCH_STARTED, null, false))
                        .concatWith(paginator.section.itemsObservable().doOnNext(SectionPaginator.ExistingItemsLoaded(paginator)).flatMap(OneByOne()).map(SectionPaginator.NewItemEventMapper))
                        .concatWith(Observable.just(Section.SectionItemEvent(Section.SectionItemMessage.FETCH_ENDED, null, false)))
                observable = Observable.merge(observable, existingItems)
            }
            // The subscription is kept on the paginator so unbind() can end it; a second bind
            // without unbind would replace it. It is made under the section's lock, so a running
            // fetch's items come either in the copy or as live events.
            paginator.subscription = synchronized(section) { observable.doOnNext(SectionPaginator.SectionItemHandler(paginator)).filter(SectionPaginator.FetchEndedFilter).doOnNext(SectionPaginator.SectionLoadedHandler(paginator)).subscribe() }
            flipView.setAdapter(adapter)

            if (pullToRefreshEnabled) {
                val inflater = LayoutInflater.from(context)
                // The refresh page is kept so that over-flip progress can update it; the end page
                // is a plain dark view.
                val refreshPage = inflater.inflate(R.layout.pull_to_refresh_page, flipView, false) as PullToRefreshPage
                this.refreshPage = refreshPage
                flipView.setOverFlipStartPage(refreshPage, this)

                val endPage = View(context)
                endPage.setBackgroundColor(getColorCompat(it.resources, android.support.design.R.color.background_material_dark))
                flipView.setOverFlipEndPage(endPage)
            }
            val viewTreeObserver = flipView.viewTreeObserver

            // The listener keeps the paginator's page size in step with each layout of the pager.
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            // Starts on the first page without animation; the pending check below may then move to
            // page 1.
            flipView.setCurrentItem(0, false)

            scrollToFirstIfPending()
        }
    }

    override fun onClick(view: View) {
        // The tag must be a FeedItem or null; any other type makes this cast throw.
        val item = view.tag as FeedItem?

        if (item == null || item.isSectionCover()) {
            logger.warning("View had a null tag or item is section cover, can't handle click")
        } else {
            if (item.isStatus()) {
                SocialHelper.openStatus(item, section, getActivity(), "layout_item")
            } else if (!FlipboardManager.instance.sharedPreferences.getBoolean("detail_to_detail_on_phone", false) && !FlipboardApplication.instance.isTablet()) {
                if (item.isVideo()) {
                    VideoUtil.playVideo(getActivity(), item, true)
                } else {
                    val detailActivityIntent = ActivityUtil.getDetailIntent(getActivity(), item.id, section.getSectionId(), ActivityUtil.canFlipItem(getActivity(), item), true, "layout")
                    startItemActivity(detailActivityIntent, item, view)
                }
            } else {
                // Collects ids in page order, skipping items with no type, sections and statuses.
                // Albums add at most their first five nested ids, so an album of 8 items adds 5;
                // an item with no id adds the ids of the items that referred to it.
                val ids = ArrayList<String>()
                for (group in paginator.groups) {
                    for (groupItem in group.items) {
                        if (groupItem.type == null || groupItem.isSection || groupItem.isStatus()) {
                            // skip
                        } else if (groupItem.isAlbum) {
                            val numNestedItems = Math.min(5, groupItem.items.size)
                            for (idx in 0..numNestedItems - 1) {
                                ids.add(groupItem.items[idx].id)
                            }
                        } else if (groupItem.id != null) {
                            ids.add(groupItem.id)
                        } else if (groupItem.referredByItems != null) {
                            for (savedItemReference in groupItem.referredByItems) {
                                ids.add(savedItemReference.id)
                            }
                        }
                    }
                }
                val longIds = ids.toTypedArray()
                // Flipping is turned off here, and the collected ids travel with the intent as a
                // String array under extra_item_ids.
                val detailActivityIntent = ActivityUtil.getDetailIntent(getActivity(), item.id, section.getSectionId(), false, true, "layout")
                detailActivityIntent.putExtra("extra_item_ids", longIds)
                startItemActivity(detailActivityIntent, item, view)
            }
        }
    }

    @TargetApi(16)
    private fun startItemActivity(intent: Intent, item: FeedItem, view: View?) {
        // The detail screen receives how many pages have been shown since the last ad.
        intent.putExtra("pages_since_last_ad", paginator.adManager.pagesSinceLastAd())
        val act = getActivity()
        if (act != null) {
            // On tablets with API 16 or later and a known view, the detail screen scales up from
            // the view's full bounds; otherwise it starts plainly, and only image items get the
            // scale_up transition. Nothing starts when the activity is gone.
            if (FlipboardApplication.instance.isTablet() && Build.VERSION.SDK_INT >= 16 && view != null) {
                val options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
                ActivityUtil.startDetailActivity(act, item, section, intent, itemRequestCode(), options.toBundle())
            } else {
                ActivityUtil.startDetailActivity(act, item, section, intent, itemRequestCode())
                if (item.isImage()) {
                    act.overridePendingTransition(R.anim.scale_up, 0)
                }
            }
        }
    }

    override fun onLongClick(clickedView: View): Boolean {
        // Returning false lets the long press fall through when the app is read-only or the
        // presenter is unbound.
        if (FlipboardManager.instance.isReadOnly() || viewPager == null) {
            return false
        }
        val act = getActivity()
        if (act != null && act.isActive()) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general).set(UsageEvent.CommonEventData.type, UsageEvent.EventAction.long_click).set(UsageEvent.CommonEventData.section_id, section.getSectionId()).submit()
            // The clicked view must be a SectionViewHolder, or this cast throws.
            val item = (clickedView as SectionViewHolder).item
            if (ExperimentFlags.actionBarTreatmentEnabled) {
                ItemActionOverflowSheet.show(act, section, item, "layout")
                return true
            } else {
                ItemOptionsSheet.show(act, section, item, "layout", object : ItemOptionsSheet.OnTuningMenuClickedListener {
                    override fun onTuningMenuClicked() {
                        // Buttons are tried in this order, and only the first one that is present
                        // and visible gets its action performed.
                        val buttonIds = intArrayOf(R.id.button_add_to_magazine, R.id.button_repost_to_account, R.id.comment_button, R.id.like_button, R.id.title, R.id.article_view_button)

                        for (id in buttonIds) {
                            val view = clickedView.findViewById<View>(id)
                            if (view != null && view.visibility == View.VISIBLE) {
                                FlipboardUtil.performItemAction(section, item, view, "layout_long_click")
                                break
                            }
                        }
                    }
                })
            }
            // The press counts as handled whenever an option sheet was shown; an inactive activity
            // returns false.
            return true
        }
        return false
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.back_to_top -> {
                viewPager?.setCurrentItem(0, true)
                return true
            }
            R.id.share_section -> {
                val activity = getActivity() ?: return false
                // The share URL arrives asynchronously as a Pair whose second value is the URL
                // string, so this returns true before sharing takes place.
                FlapClient.getSectionShareUrl(activity, section.getSectionId(), section.getDescription(), section.getImageUrl(), false).doOnNext(Action1<Any> { result ->
                    val pair = result as Pair<*, *>
                    val link = FeedSectionLink(section, section.getRemoteId())
                    link.sourceURL = pair.second as String
                    SocialHelper.shareItem(activity, activity.getShareAnchor(), section, FeedItem(link), "layout")
                }).subscribe(ObserverAdapter<Any>())
                return true
            }
        }
        // Menu ids other than back_to_top and share_section are left unhandled.
        return false
    }

    public fun unbind() {
        // The ad manager is released and the item subscription is ended before the views are
        // dropped. A second call finds no subscription or view left to undo, but releases the ad
        // manager again.
        paginator.adManager.release()
        paginator.subscription?.unsubscribe()
        paginator.subscription = null
        viewPager = null
        flipView?.let { it ->
            val vto = it.viewTreeObserver
            if (vto != null) {
                // Removing the same listener instance that bind() added is what stops size updates
                // for the detached pager.
                vto.removeOnGlobalLayoutListener(globalLayoutListener)
            }
        }
        flipView = null
    }

    /**
     * Jumps to the first page with animation, as the back_to_top menu item does.
     */
    public fun onBackToTopClicked() {
        viewPager?.setCurrentItem(0, true)
    }

    public fun onPageboxClick(view: View) {
        println("Clicked $view")
    }

    override fun onOverFlipProgress(progress: Float) {
        // refreshPage exists only when pull-to-refresh was enabled at bind, so otherwise the drag
        // progress changes nothing here.
        refreshPage?.willRefresh = progress > refreshThreshold()
    }

    override fun onOverFlipRelease(progress: Float) {
        // Releasing the drag past the same threshold forces a refresh of the section.
        if (progress > refreshThreshold()) section.refresh(true)
    }

}
