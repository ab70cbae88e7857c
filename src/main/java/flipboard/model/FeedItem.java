/*
 * A Gson-decoded feed item whose kind is a plain type string that the is-methods compare against
 * without failing on null. An activity item points at its subject through refersTo, which
 * getPrimaryItem unwraps. Groups and albums nest their children in items. The transient
 * parentGroup is filled in at layout time and never read from JSON. The second constructor builds
 * a section-type item locally from a FeedSectionLink so the link can be shared.
 */
package flipboard.model;

import java.util.Collections;
import java.util.List;

/** One item of a section feed, as the server sends it (Gson). The kind of item is told by {@link #type}. */
public class FeedItem {
    public String id, type, title, service, userid, sourceURL;
    /** The kind of a "group" item, e.g. "likes" or "storyboard". */
    public String groupType;
    public Image image;
    /** Sub-items of a group or album. */
    public List<FeedItem> items;
    /** The items a "list" item stands for. */
    public List<FeedItem> referredByItems;
    /** The item an activity item (a like, a repost) is about. */
    public FeedItem refersTo;
    /** The group item this item was laid out in; set by the Grouper, never serialized. */
    public transient FeedItem parentGroup;
    public GroupRenderHints groupRenderHints;
    public List<FeedSectionLink> sectionLinks;
    public Ad flintAd;
    public String impressionValue;
    public List<String> impressionTrackingUrls;
    public boolean sponsored;

    public static class GroupRenderHints {
        public String preferredLayoutStyle;
    }

    public FeedItem() {
    }

    /** A section item for sharing a section link. */
    public FeedItem(FeedSectionLink link) {
        // The section link's remoteid becomes the item id, and the link is wrapped in a
        // one-element list from singletonList, which cannot be changed later.
        type = "section";
        id = link.remoteid;
        title = link.title;
        sourceURL = link.sourceURL;
        sectionLinks = Collections.singletonList(link);
    }

    public List<FeedItem> getItems() {
        return items;
    }

    /** The item this one is about, or itself. */
    public FeedItem getPrimaryItem() {
        // Unwraps one level only: if the referred item has its own refersTo, that is not followed.
        return refersTo != null ? refersTo : this;
    }

    public boolean isType(String t) {
        // The literal t is compared against type, so a null type gives false instead of throwing,
        // and a null t also gives false.
        return t != null && t.equals(type);
    }

    public boolean isActivityItem() {
        return isType("activity");
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isSection() {
        return isType("section");
    }

    public boolean isSectionCover() {
        return isType("sectionCover");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    /** A group of items laid out on pages of their own; a storyboard is one kind. */
    public boolean isGroup() {
        return isType("group") || isType("storyboard");
    }

    public boolean isStoryBoard() {
        // Also true for an item of any type whose groupType is "storyboard", so the two checks on
        // type and groupType must both be kept.
        return isType("storyboard") || "storyboard".equals(groupType);
    }
}
