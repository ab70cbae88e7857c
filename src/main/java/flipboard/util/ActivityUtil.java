/*
 * Builds intents through GenericFragmentActivity.createIntent, choosing the page with a TYPE_
 * constant, and starts them from the given activity. Item details take steps in order:
 * getDetailIntent makes the intent, canFlipItem decides its flip flag, and startDetailActivity
 * adds the title and source URL before starting it for a result.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.GenericFragmentActivity;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/** Opens the app's screens. Sections and item details are pages hosted by {@link GenericFragmentActivity}. */
public class ActivityUtil {
    /**
     * Keys of the detail intent's extras, put by getDetailIntent.
     */
    public static final String EXTRA_ITEM_ID = "extra_item_id", EXTRA_CAN_FLIP = "extra_can_flip", EXTRA_FROM_SECTION = "extra_from_section";

    public static void showFindFriends(Activity activity, String uid, String navFrom) {
        // No section id is passed; the page gets the user only from the "uid" extra.
        activity.startActivity(GenericFragmentActivity.createIntent(activity, null, GenericFragmentActivity.TYPE_FIND_FRIENDS, navFrom).putExtra("uid", uid));
    }

    public static void openLicenses(Activity activity, String navFrom) {
        activity.startActivity(GenericFragmentActivity.createIntent(activity, null, GenericFragmentActivity.TYPE_LICENSES, navFrom));
    }

    /** Opens the section page; title, service and image describe the section, which the page looks up by id. */
    public static void openSection(FlipboardActivity activity, String sectionId, String title, String service, String image, String navFrom) {
        activity.startActivity(GenericFragmentActivity.createIntent(activity, sectionId, GenericFragmentActivity.TYPE_SECTION, navFrom)
                .putExtra(GenericFragmentActivity.EXTRA_TITLE, title));
    }

    /** The detail screen for an item of a section; startDetailActivity adds what it shows. */
    public static Intent getDetailIntent(FlipboardActivity activity, String itemId, String sectionId, boolean canFlip, boolean fromSection, String navFrom) {
        // With a null activity the application context builds the intent, so getDetailIntent still
        // works without an activity.
        return GenericFragmentActivity.createIntent(activity != null ? activity : FlipboardManager.instance.appContext, sectionId,
                GenericFragmentActivity.TYPE_ITEM_DETAIL, navFrom)
                .putExtra(EXTRA_ITEM_ID, itemId).putExtra(EXTRA_CAN_FLIP, canFlip).putExtra(EXTRA_FROM_SECTION, fromSection);
    }

    /** Whether the detail screen may flip on to neighbouring items: plain items with an id only. */
    public static boolean canFlipItem(FlipboardActivity activity, FeedItem item) {
        // Sections, statuses and albums are never flipped through. item must not be null once the
        // activity check passes, because item.id is read next.
        return activity != null && item.id != null && !item.isSection() && !item.isStatus() && !item.isAlbum();
    }

    public static void startDetailActivity(FlipboardActivity activity, FeedItem item, Section section, Intent intent, int requestCode, Bundle options) {
        // An item without a title takes the section's title, so section must not be null in that
        // case.
        intent.putExtra(GenericFragmentActivity.EXTRA_TITLE, item.title != null ? item.title : section.getTitle())
                .putExtra(GenericFragmentActivity.EXTRA_TEXT, item.sourceURL);
        activity.startActivityForResult(intent, requestCode, options);
    }

    public static void startDetailActivity(FlipboardActivity activity, FeedItem item, Section section, Intent intent, int requestCode) {
        // Starts with no options bundle.
        startDetailActivity(activity, item, section, intent, requestCode, null);
    }
}
