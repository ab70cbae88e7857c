/*
 * Builds section pages (Groups) from feed items by picking a SectionPageTemplate for each page,
 * and also makes single-purpose pages such as covers, carousels, refresh, loading, screenshot and
 * ad pages. A caller passes getGroup the items not yet placed plus the groups already built, and
 * gets back the new group and the items it used up; it removes those items and calls again, as
 * createFranchiseGroups does. To pick a template, each allowed template is scored, penalized for
 * repeating the item types of recent pages, and credited with the best score of the following
 * pages through a recursive look-ahead. The pagebox list handed to chooseTemplateGroup is shared:
 * the pagebox it selects is removed from that list.
 */
package flipboard.gui.section

import android.content.res.Configuration
import android.graphics.Bitmap
import flipboard.activities.FLPreferenceFragment
import flipboard.app.FlipboardApplication
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.model.SidebarGroup
import flipboard.service.FLAdManager
import flipboard.service.FlipboardManager
import flipboard.service.ItemUtil
import flipboard.service.Section
import flipboard.toolbox.AndroidUtil
import java.util.Arrays
import java.util.LinkedList

/**
 * This class turns lists of FeedItems into Groups.
 *
 * A Group is a set of FeedItems laid out with a SectionPageTemplate.
 */
object Grouper {
    private val defaultTemplate: SectionPageTemplate = SectionPageTemplates.defaultTemplate
    /**
     * Chosen once, when the object is first used: tablets that are at least sw600dp get
     * numberedLarge, other tablets get numbered, and phones use the default template.
     */
    private val numberedTemplate: SectionPageTemplate =
        if (FlipboardApplication.instance.isTablet()) {
            if (FlipboardApplication.instance.getResources().getBoolean(R.bool.atleastsw600dp)) SectionPageTemplates.numberedLarge else SectionPageTemplates.numbered
        } else defaultTemplate

    @JvmStatic
    fun getDefaultTemplate(): SectionPageTemplate {
        return defaultTemplate
    }

    /**
     * Splits a franchise item's children into pages in order, and tags each page with franchise
     * meta: the title, the first section link, the page's index and the total page count.
     */
    @JvmStatic
    fun createFranchiseGroups(section: Section, franchiseItem: FeedItem, precedingGroups: List<Group>, availablePageWidth: Int, availablePageHeight: Int): List<Group> {
        val groups = ArrayList<Group>()
        val validItems = ArrayList<FeedItem>(franchiseItem.items.size)
        for (subItem in franchiseItem.items) {
            // Skip hidden items
            if (!FlipboardManager.instance.getItemFilter().isHidden(subItem)) {
                // Use the referred item of activity items in a user's likes
                if ("likes" == franchiseItem.groupType && subItem.isActivityItem() && section.isUserSection() && section.isForUser(subItem.userid)) {
                    val referredItem = ItemUtil.getReferredItem(subItem)
                    validItems.add(referredItem ?: subItem)
                } else {
                    validItems.add(subItem)
                }
            }
            // Set on every child, hidden ones included.
            subItem.parentGroup = franchiseItem
        }
        var groupNumber = 0
        // Each pass removes the items placed on the page, so the loop ends once every visible
        // child has been placed.
        while (!validItems.isEmpty()) {
            val group: Group?
            var usedItems: List<FeedItem>
            val groupRenderHints = franchiseItem.groupRenderHints
            if (groupRenderHints != null && groupRenderHints.preferredLayoutStyle == "threeUpCover") {
                // Put all items into the threeUpCover
                group = Group(section, SectionPageTemplates.threeUpCover, validItems, null, true, availablePageWidth, availablePageHeight, true)
                validItems.clear()
            } else {
                // A new empty pagebox list is passed, so no pagebox can be injected into franchise
                // pages and no caller's list is changed.
                val groupItemsPair = getGroup(section, validItems, precedingGroups, ArrayList<SidebarGroup>(), availablePageWidth, availablePageHeight, true)
                group = groupItemsPair.first
                usedItems = groupItemsPair.second
                validItems.removeAll(usedItems)
            }
            if (group != null) {
                val franchiseMeta = GroupFranchiseMeta(franchiseItem)
                franchiseMeta.title = franchiseItem.title
                if (franchiseItem.sectionLinks != null && franchiseItem.sectionLinks.size > 0) {
                    val sectionLink = franchiseItem.sectionLinks[0]
                    franchiseMeta.remoteId = sectionLink.remoteid
                    franchiseMeta.linkTitle = sectionLink.title
                }
                // Only pages that were actually built get an index, so the indexes run 0, 1, 2
                // with no gaps.
                franchiseMeta.pageIndex = groupNumber++
                group.setFranchiseMeta(franchiseMeta)
                groups.add(group)
            }
        }

        for (group in groups) {
            // The total is only known after the loop, so it is filled in on a second pass.
            group.franchiseMeta.pageCount = groups.size
        }

        return groups
    }

    /**
     * Builds the next page from the front of items and returns it with every item it used up, list
     * items expanded to include their referrers; the group is null only when items is empty.
     */
    @JvmStatic
    fun getGroup(section: Section, items: List<FeedItem>, precedingGroups: List<Group>, pageboxes: MutableList<SidebarGroup>, availablePageWidth: Int, availablePageHeight: Int, isFirstTwoCoverGroups: Boolean): Pair<Group?, List<FeedItem>> {
        if (items.isEmpty()) {
            return Pair(null, emptyList())
        }

        // Page layouts get the available height minus the largest title header height.
        val pageHeightWithoutTitleHeader = availablePageHeight - FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.page_title_max_height)
        val isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT

        // list items come with the items they refer to
        val flattenListItems: (Group) -> List<FeedItem> = { group ->
            val groupItems: MutableList<FeedItem> = mutableListOf()
            for (item: FeedItem in group.items) {
                // The referrers go in before the list item itself, so a list with referrers r1 and
                // r2 yields [r1, r2, list].
                if (item.isType("list")) {
                    groupItems.addAll(item.referredByItems)
                }
                groupItems.add(item)
            }
            groupItems
        }

        var group: Group?
        val partsInGroup: List<FeedItem>
        val templateToForce = FLPreferenceFragment.FORCED_PAGE_TEMPLATE
        // only use the forced template if it can hold all the items
        if (templateToForce != null && templateToForce.getNumberOfItems() <= items.size) {
            group = Group(section, templateToForce, items, null, isPortrait, availablePageWidth, pageHeightWithoutTitleHeader, isFirstTwoCoverGroups)
            partsInGroup = flattenListItems(group)
        } else {
            var newGroup: Group? = null

            // Numbered sections always use numberedTemplate; otherwise an album at the head of the
            // list gets a page to itself, and templates are scored only when it is not an album.
            if (section.getMeta().numbered) {
                val template = numberedTemplate
                newGroup = Group(section, template, items, null, isPortrait, availablePageWidth, pageHeightWithoutTitleHeader, isFirstTwoCoverGroups)
            } else {
                val firstItem = items[0]
                if (firstItem.isAlbum) {
                    newGroup = Group(section, defaultTemplate, firstItem, Group.Type.REGULAR)
                }

                if (newGroup == null) {
                    newGroup = chooseTemplateGroup(section, items,
                            precedingGroups,
                            pageboxes,
                            availablePageWidth,
                            pageHeightWithoutTitleHeader,
                            isPortrait,
                            defaultLookAhead(), isFirstTwoCoverGroups)
                }
            }

            // Numbering continues from the newest earlier group that has a positive
            // firstItemNumber: if that group starts at 5 and holds 3 items, its last number is 7
            // and the new group starts at 8; if no such group exists it starts at 1.
            if (newGroup != null) {
                var lastItemNumber = 0
                var i = precedingGroups.size - 1
                while (i >= 0 && lastItemNumber == 0) {
                    val precedingGroup = precedingGroups[i]
                    if (precedingGroup.firstItemNumber > 0) {
                        val lastItemIndex = if (precedingGroup.items.size > 0) precedingGroup.items.size - 1 else 0
                        lastItemNumber = precedingGroup.firstItemNumber + lastItemIndex
                    }
                    i--
                }
                newGroup.firstItemNumber = lastItemNumber + 1
            }

            group = newGroup

            // A fallback page with the default template and a copy of all the items.
            if (group == null) {
                group = Group(section, defaultTemplate, ArrayList(items), Group.Type.REGULAR)
            }
            // A list item is consumed together with the items it refers to.
            partsInGroup = flattenListItems(group)

            // Debug output: logs the chosen template and a score breakdown for each item, scored
            // against that item's template area.
            if (logger.isEnabled()) {
                val wPixels = AndroidUtil.getScreenWidth()
                val hPixels = AndroidUtil.getScreenHeight()
                val areas = group.template.getAreas(isPortrait)
                logger.info("template %s - %s", group.template.getName(), group.template.getDescription())
                val len = group.items.size
                for (i in 0..len - 1) {
                    val sb = StringBuilder()
                    val item = group.items[i]
                    val score = Group.scoreItem(wPixels, hPixels, areas[i], section, item, isPortrait, sb)
                    logger.info("item score, 0x%08x, %d, %s, %s, %s, %s",
                            item.hashCode(), score, item.type, item.id, item.title, sb)
                }
                logger.info("group score, %d", group.score)
            }
        }

        return Pair(group, partsInGroup)
    }

    /**
     * Choose a group (template, item, position) that minimizes the total page badness up to totalLookAhead pages in the future.
     */
    private fun chooseTemplateGroup(section: Section,
                                    itemsToUseForGroup: List<FeedItem>,
                                    existingGroups: List<Group>,
                                    pageboxesToUseForGroup: MutableList<SidebarGroup>,
                                    availablePageWidth: Int, availablePageHeight: Int, isPortrait: Boolean,
                                    totalLookAhead: Int,
                                    isFirstTwoCoverGroups: Boolean): Group? {
        val templates: MutableList<SectionPageTemplate> = ArrayList()

        // what can be put on the first page
        val isDefaultOrNYTOrFT = section.getPartnerId() == null || section.getPartnerId() == "nytimes" || section.getPartnerId() == "ft"
        // On tablets, sections with no partner id or with either of the two named partners never
        // consider the default template.
        val excludeDefaultTemplate = isDefaultOrNYTOrFT && FlipboardApplication.instance.isTablet()

        for (t in FlipboardApplication.instance.sectionPageTemplates) {
            // The first page of a section may only use templates that allow it for this kind of
            // section.
            if (existingGroups.isEmpty() && !t.isAllowedAsFirstPage(isDefaultOrNYTOrFT)) {
                continue
            }

            if (excludeDefaultTemplate && t === defaultTemplate) {
                continue
            }

            templates.add(t)
        }

        // The number of existing groups, which is also the index the new page would get.
        val maxPageNumber = existingGroups.size
        var bestGroup: Group? = null

        var pagebox: SidebarGroup? = null
        var isEduPagebox = false
        val pageboxIterator = pageboxesToUseForGroup.iterator()
        // Takes the first inline pagebox whose hinted page index has been reached; a non-edu
        // pagebox with no items is passed over.
        while (pagebox == null && pageboxIterator.hasNext()) {
            val candidate = pageboxIterator.next()
            val hints = candidate.getPageboxHints()
            // Only consider pages in which we can inject the pagebox
            if (hints != null && hints.pageIndex <= maxPageNumber && candidate.showInline) {
                isEduPagebox = SidebarGroup.RenderHints.EDU_MODULES.contains(hints.type)
                if (!candidate.hasItems() && !isEduPagebox) {
                    continue
                }
                pagebox = candidate
            }
        }

        // An edu pagebox gets a page of its own, and no templates are scored.
        if (pagebox != null && isEduPagebox) {
            bestGroup = Group(section, pagebox)
        } else {
            // The penalty for sharing a type with the page 1, 2, 3 and so on pages back.
            val templateBadnessAtPageOffsets = if (FlipboardApplication.instance.isTablet())
                intArrayOf(500, 100, 120, 400, 10)
            else
                intArrayOf(50, 15, 5, 5)
            for (template in templates) {
                // A template that needs more items than remain cannot be filled.
                if (template.getNumberOfItems() > itemsToUseForGroup.size) {
                    continue
                }

                // test maxfrequency of the template
                var tooClose = false
                if (template.getMaxFrequency() > 0f) {
                    // For a max frequency of 0.25 with 10 existing groups, the interval is
                    // min(ceil(4), 9) = 4 and the bound is 6, so groups 9, 8 and 7 are checked for
                    // the same template; with no groups the range is empty.
                    val intervalBetweenGroups = Math.min(Math.ceil((1f / template.getMaxFrequency()).toDouble()).toInt(), existingGroups.size - 1)
                    val maxPageNumberToCompare = existingGroups.size - intervalBetweenGroups // look back intervalBetweenGroups groups
                    for (i in existingGroups.size - 1 downTo maxPageNumberToCompare + 1) {
                        val prevGroup = existingGroups[i]
                        if (prevGroup.template === template) {
                            tooClose = true
                            break
                        }
                    }
                }

                if (tooClose) {
                    continue
                }

                val newGroup = Group(section, template, itemsToUseForGroup, pagebox, isPortrait, availablePageWidth, availablePageHeight, isFirstTwoCoverGroups)

                // penalize for having the same layout as a previous section page
                for (i in existingGroups.indices.reversed()) {
                    val previousGroup = existingGroups[i]

                    // The newest group has offset 1; the loop stops once the offset reaches the
                    // array length, so only the pages before that are compared.
                    val pageOffset = existingGroups.size - i
                    if (pageOffset == templateBadnessAtPageOffsets.size) {
                        break
                    }

                    for (type in template.getTypes()) {
                        for (previousType in previousGroup.template.getTypes()) {
                            if (type == previousType) {
                                // Each matching pair of types costs badness divided by the
                                // template's type count, using integer division: a two-type
                                // template that matches the previous tablet page once loses 500 /
                                // 2 = 250.
                                newGroup.score -= templateBadnessAtPageOffsets[pageOffset - 1] / template.getTypes().size
                            }
                        }
                    }
                }

                // look N groups ahead
                if (totalLookAhead > 0) {
                    logger.info("Looking ahead %s groups", totalLookAhead)
                    // The items, groups and pageboxes are copied, so the recursive call sees this
                    // page as placed without changing the caller's lists.
                    val remainingItems = ArrayList(itemsToUseForGroup)
                    remainingItems.removeAll(newGroup.items)

                    val existingGroupsWithThisGroup = ArrayList<Group>(existingGroups.size + 1)
                    existingGroupsWithThisGroup.addAll(existingGroups)
                    existingGroupsWithThisGroup.add(newGroup)

                    val remainingPageboxes = ArrayList(pageboxesToUseForGroup)
                    if (newGroup.pagebox != null) {
                        // if we used a pagebox for this, remove it from the new array because it won't be used anymore
                        remainingPageboxes.remove(newGroup.pagebox)
                    }

                    // Each level lowers the look-ahead by one, so recursion stops at zero or when
                    // no template fits the items left.
                    val lookAheadGroup = chooseTemplateGroup(section, remainingItems, existingGroupsWithThisGroup, remainingPageboxes, availablePageWidth, availablePageHeight, isPortrait, totalLookAhead - 1, isFirstTwoCoverGroups)
                    logger.info("Score without looking ahead: %s", newGroup.score)
                    if (lookAheadGroup != null) {
                        // The page's score becomes its own score plus the best score among the
                        // pages that could follow it.
                        newGroup.score += lookAheadGroup.score
                        logger.info("Score after looking ahead: %s", newGroup.score)
                    } else {
                        logger.debug("Nothing to look ahead to")
                    }
                }

                // compare to currently best options
                if (bestGroup == null || bestGroup.score < newGroup.score) {
                    // A new template must score strictly higher to win, so on a tie the one met
                    // first in the template order is kept.
                    bestGroup = newGroup
                }
            }
        }

        if (pagebox != null) {
            // The chosen pagebox is removed from the caller's list even when the best group did
            // not use it.
            pageboxesToUseForGroup.remove(pagebox)
        }

        return bestGroup
    }

    @JvmStatic
    fun createProfileCoverGroup(section: Section, profileCarouselItem: FeedItem): Group {
        return Group(section, defaultTemplate, profileCarouselItem, Group.Type.PROFILE_COVER)
    }

    @JvmStatic
    fun createCoverGroup(section: Section, coverItem: FeedItem, type: Group.Type): Group {
        return Group(section, defaultTemplate, coverItem, type)
    }

    @JvmStatic
    fun createCarouselGroup(section: Section, items: List<FeedItem>): Group {
        // The top story comes first, followed by the first two subcover items.
        val topStory = ItemDisplayUtil.getTopStory(items)
        val subcoverItems = ItemDisplayUtil.getSubcoverItems(items, topStory)
        val combinedItems = LinkedList<FeedItem>()
        combinedItems.add(topStory)
        // just use the first two subcovers
        combinedItems.addAll(Arrays.asList(*Arrays.copyOf(subcoverItems, 2)) as List<FeedItem>)

        val threeUpCoverHeight = AndroidUtil.pxToDp(FlipboardApplication.instance.getResources().getDimension(R.dimen.one_column), FlipboardApplication.instance)
        // The value passed as the available page height is the screen height minus the one_column
        // dimension after it is converted by pxToDp.
        val threeUpCoverWidth = AndroidUtil.getScreenHeight() - threeUpCoverHeight

        val carouselGroup = Group(section, SectionPageTemplates.threeUpCover, combinedItems, null, true, AndroidUtil.getScreenWidth(), threeUpCoverWidth, true)
        carouselGroup.isCarousel = true

        return carouselGroup
    }

    @JvmStatic
    fun createRefreshGroup(section: Section): Group {
        val refreshItem = FeedItem()
        // A synthetic item gives the refresh page something to render; its type and id are the
        // same string.
        refreshItem.type = "synthetic-action-refresh"
        refreshItem.id = "synthetic-action-refresh"
        return Group(section, defaultTemplate, refreshItem, Group.Type.REFRESH)
    }

    @JvmStatic
    fun createScreenshotGroup(screenshot: Bitmap): Group {
        // This page has no section or items, only the bitmap set below.
        val group = Group(Group.Type.BOARD_SCREENSHOT)
        group.screenshot = screenshot
        return group
    }

    @JvmStatic
    fun createLoadingGroup(): Group {
        return Group(Group.Type.LOADING)
    }

    @JvmStatic
    fun createAdGroup(section: Section, ad: FLAdManager.AdAsset): Group {
        // A synthetic image item that carries the section's service; the ad asset itself is handed
        // to the group beside it.
        val adItem = FeedItem()
        adItem.type = "image"
        adItem.service = section.getService()

        return Group(section, defaultTemplate, adItem, ad)
    }
}
