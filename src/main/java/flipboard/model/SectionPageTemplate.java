/*
 * A Gson-built page layout whose areas give item positions as fractions of the page. The portrait
 * areas are the reference: the item count and the type list both come from them. Landscape falls
 * back to portrait when it is absent. The flags and maxFrequency limit where and how often a
 * layout may be used.
 */
package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page layout: the areas a page's items are placed in, as fractions of the page, for portrait
 * and landscape. Loaded from res/raw/page_templates.json with Gson.
 */
public class SectionPageTemplate {
    /** One item's place on the page. */
    public static class Area {
        /**
         * These initial values hold whenever the JSON leaves a key out: the position is 0,0 and
         * the size 1 by 1, so the area covers the whole page.
         */
        public float x, y, width = 1, height = 1;
        public boolean allowImage = true, requireImage;
        /** The item type the area is meant for ("any", "post", "image", "video", "status"). */
        public String type = "any";
    }

    public String name = "", description = "";
    /** At most this share of pages may use the template (0 = no limit). */
    public float maxFrequency;
    /** Allowed on a section's first page: for sections without a partner, and for partner sections. */
    public boolean firstPage, partnerFirstPage;
    /** Used only where named (numbered sections, franchise covers), never chosen by scoring. */
    public boolean special;
    public List<Area> portrait = new ArrayList<>(), landscape;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getMaxFrequency() {
        return maxFrequency;
    }

    /**
     * Counts only the portrait areas, so a landscape list of a different length does not change
     * the count.
     */
    public int getNumberOfItems() {
        return portrait.size();
    }

    public List<Area> getAreas(boolean isPortrait) {
        // Portrait is also returned for a landscape request when no landscape list was given.
        return isPortrait || landscape == null ? portrait : landscape;
    }

    public boolean isAllowedAsFirstPage(boolean defaultSection) {
        return defaultSection ? firstPage : partnerFirstPage;
    }

    /** The item type of each area, in area order. */
    public List<String> getTypes() {
        List<String> types = new ArrayList<>();
        for (Area a : portrait) types.add(a.type);
        return types;
    }
}
