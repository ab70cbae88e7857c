/*
 * Base fragment for pages hosted in a FlipboardActivity, giving typed access to the host. The
 * typed getter returns null rather than throwing when the host is missing or of another class, so
 * every caller must check for null.
 */
package flipboard.activities;

import android.support.v4.app.Fragment;

/** Base of the fragments that show a page of the app inside a {@link FlipboardActivity}. */
public class FlipboardPageFragment extends Fragment {

    /**
     * Keeps this fragment (and what it built in onCreate) across configuration changes; only its
     * view is rebuilt. Subclasses call it from their constructor.
     */
    public void retainAcrossConfigChanges() {
        setRetainInstance(true);
    }

    /** The hosting activity, or null when detached or hosted elsewhere. */
    public FlipboardActivity getFlipboardActivity() {
        return getActivity() instanceof FlipboardActivity ? (FlipboardActivity) getActivity() : null;
    }
}
