package flipboard.activities;

import android.preference.PreferenceFragment;

import flipboard.model.SectionPageTemplate;

/** The app's preference screen fragment. */
public class FLPreferenceFragment extends PreferenceFragment {
    /** A page template every section page must use while set (a layout debugging setting); null = chosen by score. */
    public static SectionPageTemplate FORCED_PAGE_TEMPLATE;
}
