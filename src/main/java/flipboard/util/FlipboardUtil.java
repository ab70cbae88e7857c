/*
 * Static helpers for error logging, walking a view's parents, opening feed items, sections and
 * URLs, and reading the device's Google account. Item opening runs from performItemAction, which
 * finds the hosting activity from a view, to openItem, which chooses between section and URL. URL
 * opening ends in startIntent, which absorbs the case of no handling app.
 */
package flipboard.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;

public class FlipboardUtil {
    public enum ErrorSeverity { WARNING }

    public static void reportError(Throwable error, ErrorSeverity severity, String details) {
        // Only logs a warning under the FlipboardUtil tag, with the severity name prefixing the
        // message, e.g. "WARNING: details".
        Log.w("FlipboardUtil", severity + ": " + details, error);
    }

    /** Calls back with the nearest parent of view that is a T; not at all when there is none. */
    public static <T> void forParentOfType(View view, Class<T> type, Callback<T> callback) {
        // Starts at the direct parent, so view itself is never passed to callback even when it is
        // a T.
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (type.isInstance(parent)) {
                callback.call(type.cast(parent));
                return;
            }
        }
    }

    /** Acts on item from a view of its page: opens the item in the activity the view belongs to. */
    public static void performItemAction(Section section, FeedItem item, View view, String navFrom) {
        Context context = view.getContext();
        // A view's context may wrap the activity, so base contexts are unwrapped until an activity
        // or a non-wrapper turns up; if no FlipboardActivity is found, nothing opens.
        while (!(context instanceof FlipboardActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof FlipboardActivity) {
            openItem((FlipboardActivity) context, item, navFrom);
        }
    }

    /** A section item opens its section; any other item its URL. */
    public static void openItem(FlipboardActivity activity, FeedItem item, String navFrom) {
        // Only the first section link is used, and a section item without links falls through to
        // its source URL. An item with neither does nothing.
        if (item.isSection() && item.sectionLinks != null && !item.sectionLinks.isEmpty()) {
            FeedSectionLink link = item.sectionLinks.get(0);
            ActivityUtil.openSection(activity, link.remoteid, link.title, item.service, null, navFrom);
        } else if (item.sourceURL != null) {
            openUrl(activity, item.sourceURL);
        }
    }

    public static void openUrl(Activity activity, String url) {
        startIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openWebUrl(Activity activity, String url, String navFrom) {
        // Same as openUrl, but the navFrom origin rides along as an extra.
        startIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra("extra_nav_from", navFrom));
    }

    /** Starts intent; when no app handles it, logs that instead of crashing. */
    public static void startIntent(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("FlipboardUtil", "No activity for " + intent, e);
        }
    }

    /** The email of the device's first Google account, or null. */
    public static String getDefaultEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        // An empty account list gives null rather than an index error.
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
