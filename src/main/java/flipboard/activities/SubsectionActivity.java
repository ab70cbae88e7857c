/*
 * Looks up the section among the signed-in user's sections, lists its subsections by title, and
 * returns the id of the one tapped. With no user, no such section or no subsections, it finishes
 * at once. The caller then gets the default RESULT_CANCELED with no data.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

/**
 * Lists the subsections of the section named by {@link #EXTRA_SECTION_ID}. A tap finishes with
 * RESULT_OK and the chosen section's id under "sid".
 */
public class SubsectionActivity extends FlipboardActivity {
    public static final String EXTRA_TITLE = "extra_title", EXTRA_SECTION_ID = "extra_section_id";

    /**
     * Null and empty lists both count as having no subsections.
     */
    public static boolean hasSubsections(List<Section> subsections) {
        return subsections != null && !subsections.isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = FlipboardManager.instance.user;
        Section section = user == null ? null : user.getSectionById(getIntent().getStringExtra(EXTRA_SECTION_ID));
        if (section == null || !hasSubsections(section.subsections)) {
            // finish() does not stop onCreate by itself, so the return is needed to skip building
            // the list.
            finish();
            return;
        }
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        final List<Section> subsections = section.subsections;
        List<String> titles = new ArrayList<>();
        // Titles are added in list order, so list position i is subsection i, as the click handler
        // assumes.
        for (Section subsection : subsections) {
            titles.add(subsection.getTitle());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result key "sid" is not the EXTRA_SECTION_ID key used for input, so callers
                // read it under "sid".
                setResult(RESULT_OK, new Intent().putExtra("sid", subsections.get(position).getSectionId()));
                finish();
            }
        });
        setContentView(list);
    }

    @Override
    public String getPageName() {
        return "subsections";
    }
}
