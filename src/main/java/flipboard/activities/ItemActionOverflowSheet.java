/*
 * Builds an alert dialog that lists item actions by string resource id. A tap maps the row
 * position back to its id and runs open, share, or the caller's tuning listener. The tune row
 * appears only when a listener is given, which is how ItemOptionsSheet adds it.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

/** The list of actions for a long-pressed item: open, share (and tune, from {@link ItemOptionsSheet}). */
public class ItemActionOverflowSheet {

    public static void show(FlipboardActivity activity, Section section, FeedItem item, String navFrom) {
        show(activity, section, item, navFrom, null);
    }

    static void show(final FlipboardActivity activity, final Section section, final FeedItem item, final String navFrom,
                     final ItemOptionsSheet.OnTuningMenuClickedListener tuningListener) {
        // Holds the ids in display order, so a tapped position maps straight back to its action.
        // The click handler reads the same list.
        final List<Integer> actions = new ArrayList<>();
        actions.add(R.string.app_item_open);
        actions.add(R.string.app_item_share);
        if (tuningListener != null) {
            actions.add(R.string.app_item_tune);
        }
        // Labels are resolved once, in the same order as the ids, which keeps position i in the
        // dialog equal to action i.
        CharSequence[] labels = new CharSequence[actions.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = activity.getString(actions.get(i));
        }
        new AlertDialog.Builder(activity).setTitle(item.title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int action = actions.get(which);
                if (action == R.string.app_item_open) {
                    FlipboardUtil.openItem(activity, item, navFrom);
                } else if (action == R.string.app_item_share) {
                    SocialHelper.shareItem(activity, activity.getShareAnchor(), section, item, navFrom);
                } else {
                    // Reached only from the tune row, which exists only when the listener is
                    // non-null.
                    tuningListener.onTuningMenuClicked();
                }
            }
        }).show();
    }
}
