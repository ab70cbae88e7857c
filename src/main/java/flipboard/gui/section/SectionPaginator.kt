/*
 * Turns the feed items a section emits into a list of display groups, holding plain items back
 * until enough are pending to fill a page. The nested handlers react to section events. A fresh
 * fetch resets the list to the placeholders, each visible new item is added and paginated, and the
 * load-finished handler either flushes what is left or puts the trailing header placeholder back.
 * Every assignment to groups schedules notifyChanged on the main thread. addItem and paginate
 * synchronize on the paginator instance.
 */
package flipboard.gui.section

import flipboard.app.FlipboardApplication
import flipboard.model.FeedItem
import flipboard.service.FLAdManager
import flipboard.service.FlipboardManager
import flipboard.service.Section
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1

/**
 * SectionPaginator is responsible for taking a list of [Group] objects and
 * paginating [FeedItem]s into it.
 */
class SectionPaginator(section: Section, private val notifyChanged: (List<Group>) -> Unit) {
    val section: Section
    var subscription: Subscription? = null

    var groups: List<Group> = listOf()
        set(value) {
            field = value
            // The runnable reads the groups property when it runs, not the value assigned here, so
            // quick successive assignments may each deliver the latest list.
            FlipboardManager.instance.postOnMainThread(Runnable { notifyChanged(groups) })
        }

    /**
     * Placeholder that sits at the end of the list while more items may come; appending a real
     * group removes it, e.g. [A, header] + B - header gives [A, B].
     */
    private val headerGroup: Group
    var loadingGroup: Group? = null

    /**
     * Passed unchanged to every Grouper call; this class never changes them from 0.
     */
    var pageStart: Int = 0
    var pageEnd: Int = 0
    /**
     * Pending items are the items that belong to an unrendered group.
     */
    var pendingItems: List<FeedItem>

    val adManager: FLAdManager

    init {
        pendingItems = listOf()
        this.section = section
        this.headerGroup = Grouper.createLoadingGroup()
        adManager = FLAdManager.createForSection(section.sectionId)
    }

    @Synchronized
    private fun addItem(item: FeedItem) {
        pendingItems = pendingItems + item
        // A plain item waits until 5 items (tablet) or 3 are pending before the grouper is asked
        // for a page.
        val maxPendingItems = if (FlipboardApplication.instance.isTablet()) 5 else 3
        paginate(maxPendingItems)
    }

    private fun checkSocialActivity(items: List<FeedItem>) {
        // Both the items and the items they refer to are reduced to their primary items for one
        // social-activity fetch.
        val fetchItems =
            (items + items.mapNotNull { it.refersTo }).map { it.primaryItem }
        FlipboardManager.instance.fetchSocialActivity(fetchItems)
    }

    @Synchronized
    private fun paginate(maxPendingItems: Int) {
        var complete = false
        // Each newly added group takes the place of the trailing header group
        while (!complete && pendingItems.isNotEmpty()) {
            val item = pendingItems.first()
            // Group items at the front are handled one at a time whatever the pending count:
            // storyboards become one carousel group, and others expand into franchise groups.
            if (item.isGroup) {
                if (item.isStoryBoard) {
                    val group = Group(section, Grouper.getDefaultTemplate(), item, Group.Type.CAROUSEL)
                    groups = groups + group - headerGroup
                } else {
                    groups = groups + Grouper.createFranchiseGroups(section, item, groups - listOfNotNull(loadingGroup, headerGroup), pageStart, pageEnd) - headerGroup
                }
                pendingItems = pendingItems.drop(1)
            } else if (pendingItems.size >= maxPendingItems) {
                // Only the items the grouper reports as used leave the pending list; the rest wait
                // for the next pass. Only real pages, not the placeholders, count as existing groups.
                val (group, groupedItems) = Grouper.getGroup(section, pendingItems, groups - listOfNotNull(loadingGroup, headerGroup), mutableListOf(), pageStart, pageEnd, false)
                if (group != null) {
                    groups = groups + group - headerGroup
                }
                pendingItems = pendingItems - groupedItems
            } else {
                complete = true
            }
            if (!complete && !pendingItems.isEmpty()) {
                complete = false
            } else {
                complete = true
            }
        }
    }

    internal class SectionItemHandler(private val sectionPaginator: SectionPaginator) : Action1<Any> {

        override fun call(action: Any) {
            // Any action that is not a SectionItemEvent makes this cast throw.
            val event = action as Section.SectionItemEvent
            // Only a fresh fetch clears state; the start of a fetch-more keeps the pages built so
            // far.
            if (event.message === Section.SectionItemMessage.FETCH_STARTED && !event.fetchMore) {
                sectionPaginator.pendingItems = listOf()
                sectionPaginator.groups = listOfNotNull(sectionPaginator.loadingGroup, sectionPaginator.headerGroup)
            } else if (event.message === Section.SectionItemMessage.NEW_ITEM) {
                if (!FlipboardManager.instance.user.isItemHidden(event.newItem)) {
                    sectionPaginator.addItem(event.newItem)
                }
            }
        }
    }

    internal object FetchEndedFilter : Func1<Any, Boolean> {
        override fun call(action: Any): Boolean? {
            // Passes only FETCH_ENDED events.
            return (action as Section.SectionItemEvent).message === Section.SectionItemMessage.FETCH_ENDED
        }
    }

    internal object NewItemEventMapper : Func1<FeedItem, Section.SectionItemEvent> {
        override fun call(feedItem: FeedItem): Section.SectionItemEvent {
            // Wraps an item in the same NEW_ITEM shape that SectionItemHandler adds to the pages.
            return Section.SectionItemEvent(Section.SectionItemMessage.NEW_ITEM, feedItem, false)
        }
    }

    internal class ExistingItemsLoaded(private val sectionPaginator: SectionPaginator) : Action1<Any> {

        override fun call(action: Any) {
            // Starts a fetch only when none is running, so repeated signals do not stack fetches.
            if (!sectionPaginator.section.isFetching()) {
                sectionPaginator.section.fetch(false)
            }
        }
    }

    internal class SectionLoadedHandler(private val sectionPaginator: SectionPaginator) : Action1<Any> {

        override fun call(action: Any) {
            sectionPaginator.section.items?.let { sectionPaginator.checkSocialActivity(it) }

            if (sectionPaginator.section.isEOF()) {
                // At end of feed a threshold of 1 makes every leftover plain item go to the
                // grouper rather than wait for a full page, and the header is then removed because
                // no more items follow.
                sectionPaginator.paginate(1)
                if (sectionPaginator.headerGroup in sectionPaginator.groups) sectionPaginator.groups -= sectionPaginator.headerGroup
            } else {
                // The header group goes back on the end, once, as a placeholder until more items
                // arrive.
                sectionPaginator.groups = sectionPaginator.groups - sectionPaginator.headerGroup + sectionPaginator.headerGroup
            }
        }
    }
}
