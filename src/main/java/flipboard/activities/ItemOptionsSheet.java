/*
 * Passes straight through to ItemActionOverflowSheet with a listener, so the sheet gains a tune
 * row. A null listener gives the same sheet without that row.
 */
package flipboard.activities;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/** The item action list with a "tune" entry that hands over to the caller's listener. */
public class ItemOptionsSheet {

    public interface OnTuningMenuClickedListener {
        void onTuningMenuClicked();
    }

    public static void show(FlipboardActivity activity, Section section, FeedItem item, String navFrom, OnTuningMenuClickedListener listener) {
        ItemActionOverflowSheet.show(activity, section, item, navFrom, listener);
    }
}
