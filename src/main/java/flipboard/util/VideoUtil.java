package flipboard.util;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;

public class VideoUtil {

    /** Plays the item's video in a video player; with fromSection the player is told it came from a section page. */
    public static void playVideo(FlipboardActivity activity, FeedItem item, boolean fromSection) {
        // Nothing starts without an activity or a URL.
        if (activity != null && item.sourceURL != null) {
            FlipboardUtil.startIntent(activity, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(item.sourceURL), "video/*")
                    .putExtra(ActivityUtil.EXTRA_FROM_SECTION, fromSection));
        }
    }
}
