/*
 * Hosts one page chosen by an int type in the launching Intent. onCreate maps the type to a page
 * name and title, then adds either a section view fragment or a TitleFragment into the content
 * area. The page name it picks is what getPageName reports for tracking. The titleView helpers
 * build the plain text and button layouts that the other simple screens reuse. Results are
 * forwarded to the hosted fragment when this activity made the request.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.section.SectionViewFragment;

/** Hosts one fragment, chosen by the fragment type in its Intent. */
public class GenericFragmentActivity extends FlipboardActivity {
    /**
     * Read back from EXTRA_TYPE. A missing or unknown type, such as 0, matches no case and keeps
     * the page name "generic". It then shows a TitleFragment with whatever title and text extras
     * the Intent carries; item detail does the same under the name "item".
     */
    public static final int TYPE_SECTION = 1, TYPE_ITEM_DETAIL = 2, TYPE_FIND_FRIENDS = 3, TYPE_LICENSES = 4,
            TYPE_NOTIFICATIONS = 25, TYPE_SEARCH = 26, TYPE_CONTENTS = 28;
    public static final String EXTRA_TYPE = "fragment_type", EXTRA_SECTION_ID = "sid", EXTRA_TITLE = "title", EXTRA_TEXT = "text";

    private String pageName = "generic";

    public static Intent createIntent(Context context, String sectionId, int fragmentType, String navFrom) {
        // Only the type, section id and nav-from are set. Callers must add title or text extras
        // themselves if they want them.
        return new Intent(context, GenericFragmentActivity.class).putExtra(EXTRA_TYPE, fragmentType)
                .putExtra(EXTRA_SECTION_ID, sectionId).putExtra("extra_nav_from", navFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE), text = intent.getStringExtra(EXTRA_TEXT);
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        switch (type) {
            case TYPE_SECTION:
                pageName = "section";
                // A section sets the window title only when the Intent supplies one. That title is
                // never passed to the section fragment.
                if (title != null) {
                    setTitle(title);
                }
                break;
            case TYPE_ITEM_DETAIL:
                pageName = "item";
                break;
            case TYPE_FIND_FRIENDS:
                pageName = "find_friends";
                // Fixed screens overwrite any title extra with their own string and keep the
                // Intent's text, except licenses, which replaces both.
                title = getString(R.string.app_find_friends);
                break;
            case TYPE_LICENSES:
                pageName = "licenses";
                title = getString(R.string.app_licenses);
                text = getString(R.string.app_licenses_text);
                break;
            case TYPE_NOTIFICATIONS:
                pageName = "notifications";
                title = getString(R.string.app_notifications);
                break;
            case TYPE_SEARCH:
                pageName = "search";
                title = getString(R.string.app_search);
                break;
            case TYPE_CONTENTS:
                pageName = "toc";
                title = getString(R.string.app_contents);
                break;
        }
        // After a restart the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            String navFrom = intent.getStringExtra("extra_nav_from");
            // A section with no nav-from extra uses its own page name "section" as its origin.
            Fragment fragment = type == TYPE_SECTION
                    ? SectionViewFragment.Companion.newInstance(intent.getStringExtra(EXTRA_SECTION_ID), navFrom != null ? navFrom : pageName, true)
                    : TitleFragment.create(title, text);
            // Added rather than replaced, because the content area is empty on a fresh start.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests the hosted page started through this activity (the upper 16 bits are set only
        // for requests a fragment started itself) are handed to it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // For example, a request code of 5 is passed on, while 0x10005 shifts to 1 and stops here.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A title with an optional text below it. */
    public static TextView titleView(Context context, CharSequence title, CharSequence text) {
        TextView view = new TextView(context);
        // Converts 16 dp to pixels: on a density-2 screen the padding is 32 pixels. The cast drops
        // any fraction.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        // With one argument, setTextSize takes scaled pixels, so the text follows the user's
        // font-size setting.
        view.setTextSize(20);
        // A null text shows the title alone; otherwise a blank line separates the title from the
        // text.
        view.setText(text == null ? title : title + "\n\n" + text);
        return view;
    }

    /** A title with a button below it for each text; a button's id is its text's id. */
    public static View titleView(Context context, CharSequence title, View.OnClickListener listener, int... buttonTexts) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(titleView(context, title, null));
        for (int text : buttonTexts) {
            Button button = new Button(context);
            // The string id doubles as the view id so one listener can tell the buttons apart.
            // Passing the same text twice would give two buttons with the same id.
            button.setId(text);
            button.setText(text);
            button.setOnClickListener(listener);
            layout.addView(button);
        }
        return layout;
    }

    /** A page that shows a title (and a text) from its arguments. */
    public static class TitleFragment extends Fragment {
        /**
         * Kept in the arguments so the framework can rebuild the fragment with its title and text
         * after a restart.
         */
        static TitleFragment create(String title, String text) {
            Bundle args = new Bundle();
            args.putString(EXTRA_TITLE, title);
            args.putString(EXTRA_TEXT, text);
            TitleFragment fragment = new TitleFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // create is the only place here that sets arguments, so this fragment must be built
            // through it.
            return titleView(inflater.getContext(), getArguments().getString(EXTRA_TITLE), getArguments().getString(EXTRA_TEXT));
        }
    }
}
