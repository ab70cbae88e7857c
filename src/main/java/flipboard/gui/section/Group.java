/*
 * Builds and scores one page of a section. The scoring constructor takes items from the front of a
 * candidate list, gives each template area one item, and adds up the per-item scores in score, so
 * callers can compare templates for the same items. The other constructors wrap fixed content: a
 * single item, an item with an ad, a pagebox, or no items for placeholder pages. scoreItem is
 * static and can be used on its own. It writes each scoring term into an optional StringBuilder
 * through note.
 */
package flipboard.gui.section;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.FLAdManager;
import flipboard.service.Section;

/**
 * A page: FeedItems laid out with a SectionPageTemplate, item i in area i of the template. The
 * score tells how well the items fit the areas; the Grouper keeps the best-scoring page.
 */
public class Group {
    /**
     * Only REGULAR pages built by the scoring constructor carry a meaningful score. The other
     * types come from the fixed-content constructors.
     */
    public enum Type { REGULAR, PROFILE_COVER, REFRESH, BOARD_SCREENSHOT, LOADING, CAROUSEL }

    /** Items after the first few are not considered for a page, so feed order roughly holds. */
    private static final int CANDIDATES = 4;

    public final Type type;
    public final SectionPageTemplate template;
    public final List<FeedItem> items;
    public SidebarGroup pagebox;
    public FLAdManager.AdAsset adAsset;
    /** The group item (franchise) this page's items come from. */
    public FeedItem parentItem;
    /**
     * score starts at 0 and is the sum of the chosen items' scores plus 300 taken off per empty
     * area. firstItemNumber is read by SectionViewAdapter, which numbers items only when it is
     * above 0.
     */
    public int score, firstItemNumber;
    public boolean isCarousel;
    public Bitmap screenshot;
    private GroupFranchiseMeta franchiseMeta;

    private Group(Type type, SectionPageTemplate template, List<FeedItem> items) {
        this.type = type;
        this.template = template;
        this.items = items;
    }

    /**
     * Fills the template's areas in order: each area takes the best-scoring unused item among
     * the next few candidates, with a small cost for passing items over (on a numbered section,
     * the next item, so the numbers follow the feed). An area left empty costs more than any
     * poor fit.
     */
    public Group(Section section, SectionPageTemplate template, List<FeedItem> candidates, SidebarGroup pagebox, boolean isPortrait, int availableWidth, int availableHeight, boolean isFirstTwoCoverGroups) {
        this(Type.REGULAR, template, new ArrayList<FeedItem>());
        this.pagebox = pagebox;
        List<FeedItem> pool = new ArrayList<>();
        // A later group item gets pages of its own (the paginator expands it), so it ends the candidates.
        for (FeedItem item : candidates) {
            // A group item is allowed only as the first candidate. Any later one stops the
            // collection, and null candidates are skipped.
            if (item != null && item.isGroup() && !pool.isEmpty()) break;
            if (item != null) pool.add(item);
        }
        for (SectionPageTemplate.Area area : template.getAreas(isPortrait)) {
            if (pool.isEmpty()) {
                // Each area left without an item takes 300 off the page score.
                score -= 300;
                continue;
            }
            // bestScore starts at Integer.MIN_VALUE, and the pool here is non-empty, so the loop
            // always picks some index.
            int best = 0, bestScore = Integer.MIN_VALUE;
            // A numbered section looks only at index 0, so items are taken in feed order.
            // Otherwise up to 4 candidates are tried. For example, raw scores 50, 70, 40, 10 minus
            // 15·i give 50, 55, 10, -35, so the second item wins.
            for (int i = 0; i < Math.min(pool.size(), section.getMeta().numbered ? 1 : CANDIDATES); i++) {
                FeedItem item = pool.get(i);
                int s = scoreItem(availableWidth, availableHeight, area, section, item, isPortrait, null) - 15 * i;
                // Cover pages open a section: pictures count for more there.
                if (isFirstTwoCoverGroups && area.allowImage && hasImage(item)) s += 25;
                if (s > bestScore) {
                    best = i;
                    bestScore = s;
                }
            }
            // The chosen item is removed from the pool, so it cannot fill another area, and the
            // next area again starts from the front.
            items.add(pool.remove(best));
            score += bestScore;
        }
    }

    public Group(Section section, SectionPageTemplate template, FeedItem item, Type type) {
        this(type, template, new ArrayList<>(Collections.singletonList(item)));
    }

    public Group(Section section, SectionPageTemplate template, List<FeedItem> items, Type type) {
        this(type, template, new ArrayList<>(items));
    }

    /** A page given to a pagebox alone (an education module). */
    public Group(Section section, SidebarGroup pagebox) {
        // The pagebox's items are copied, so later changes to the pagebox's list do not reach this
        // page.
        this(Type.REGULAR, new SectionPageTemplate(), pagebox.hasItems() ? new ArrayList<>(pagebox.items) : new ArrayList<FeedItem>());
        this.pagebox = pagebox;
    }

    public Group(Section section, SectionPageTemplate template, FeedItem item, FLAdManager.AdAsset adAsset) {
        this(section, template, item, Type.REGULAR);
        this.adAsset = adAsset;
    }

    /** A page without items (loading placeholder, screenshot). */
    public Group(Type type) {
        this(type, new SectionPageTemplate(), new ArrayList<FeedItem>());
    }

    public GroupFranchiseMeta getFranchiseMeta() {
        return franchiseMeta;
    }

    public void setFranchiseMeta(GroupFranchiseMeta meta) {
        franchiseMeta = meta;
        // parentItem follows the meta's item. meta must not be null, or the call throws.
        parentItem = meta.getItem();
    }

    static boolean hasImage(FeedItem item) {
        return item.image != null && item.image.hasValidUrl();
    }

    /**
     * How well an item fits an area of a page of widthPx x heightPx: pictures want large areas
     * of their own shape, titles want room to be read, and the area may ask for an item type or
     * an image. Higher is better; each term is noted in why (when given).
     */
    public static int scoreItem(int widthPx, int heightPx, SectionPageTemplate.Area area, Section section, FeedItem item, boolean isPortrait, StringBuilder why) {
        float share = area.width * area.height;
        // The area is given as fractions of the page, so pixels are the fraction times widthPx or
        // heightPx. max(1, …) keeps a zero-sized area from dividing by zero. An area of 1 × 0.5 on
        // a 1000 × 1600 page gives an aspect of 1000 / 800 = 1.25.
        double areaAspect = Math.max(1f, area.width * widthPx) / Math.max(1f, area.height * heightPx);
        boolean image = hasImage(item);
        // Every placed item counts: a page that holds more stories is worth more.
        int score = note(why, "placed", 30);
        // The type "any" accepts every item. Any other type costs 100 unless the item is of that
        // type.
        if (!"any".equals(area.type) && !item.isType(area.type)) score += note(why, "type", -100);
        if (!image) {
            // A missing picture costs 200 in an area that requires one. In an area that only
            // allows one, it costs 40 × share, for example -20 at half the page. Otherwise it
            // costs nothing.
            score += note(why, "noimage", area.requireImage ? -200 : area.allowImage ? (int) (-40 * share) : 0);
        } else if (!area.allowImage) {
            score += note(why, "hiddenimage", -20);
        } else {
            score += note(why, "image", (int) (60 * share));
            if (item.image.width > 0 && item.image.height > 0) {
                // This is the absolute log of the ratio between the image's aspect and the area's
                // aspect, so a too-wide picture and a too-tall one are treated alike. A 1600 × 900
                // image (1.78) against 1.25 gives |ln 1.42| ≈ 0.35, which scores (int)(-10.6) =
                // -10.
                double mismatch = Math.abs(Math.log(item.image.width / (double) item.image.height / areaAspect));
                score += note(why, "aspect", (int) (-30 * mismatch));
                // A small picture stretched over a large area looks blurred.
                if (item.image.width < area.width * widthPx / 2) score += note(why, "small", -20);
            }
            if (item.isVideo()) score += note(why, "video", (int) (20 * share));
        }
        int title = item.title == null ? 0 : item.title.length();
        // A half-page area holds 30 + 150 = 180 characters. A 200-character title then loses (200
        // - 180) / 2 = 10.
        int capacity = 30 + (int) (300 * share);
        if (title > capacity) score += note(why, "title", -(title - capacity) / 2);
        else if (title == 0 && !image) score += note(why, "empty", -50);
        // A status reads best in a small area.
        if (item.isStatus() && share > 0.5f) score += note(why, "status", -30);
        return score;
    }

    private static int note(StringBuilder why, String name, int value) {
        // Zero terms are left out of the log. A negative value already has its minus sign, so only
        // positive ones get "+", giving entries such as "placed:+30" or "type:-100". The value is
        // returned whether or not why is given.
        if (why != null && value != 0) why.append(name).append(value > 0 ? ":+" : ":").append(value).append(' ');
        return value;
    }
}
