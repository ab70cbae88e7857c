/*
 * Hands feed items off to other screens: a status opens its detail screen through ActivityUtil,
 * and sharing goes through the system chooser via FlipboardUtil.startIntent.
 */
package flipboard.util;

import android.content.Intent;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class SocialHelper {

    /** Opens a status item on its detail screen. */
    public static void openStatus(FeedItem item, Section section, FlipboardActivity activity, String navFrom) {
        // A null activity makes this a no-op.
        if (activity != null) {
            Intent intent = ActivityUtil.getDetailIntent(activity, item.id, section.getSectionId(), false, true, navFrom);
            ActivityUtil.startDetailActivity(activity, item, section, intent, 0);
        }
    }

    /** Shares the item's title and URL through the system chooser; anchor is where a share popup would sit. */
    public static void shareItem(FlipboardActivity activity, View anchor, Section section, FeedItem item, String navFrom) {
        // Falls back to the section's title when the item has none. The shared text is the item
        // URL, or that title when there is no URL.
        String title = item.title != null ? item.title : section.getTitle();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, item.sourceURL != null ? item.sourceURL : title);
        FlipboardUtil.startIntent(activity, Intent.createChooser(send, activity.getString(R.string.app_share_via)));
    }
}
