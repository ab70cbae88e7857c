/*
 * Holds one page's place in a franchise: pageIndex among pageCount, titles, and the franchise
 * item, which Group.setFranchiseMeta copies into parentItem.
 */
package flipboard.gui.section

import flipboard.model.FeedItem

/** Where a page stands in a franchise (a group item spread over several pages). */
class GroupFranchiseMeta(val item: FeedItem?) {
    var title: String? = null
    var remoteId: String? = null
    var linkTitle: String? = null
    var pageIndex = 0
    var pageCount = 0
}
