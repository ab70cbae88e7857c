/*
 * Merges a configured list of default sections into the signed-in user's section list and records
 * the config's name in the settings.
 */
package flipboard.service;

import java.util.List;

import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FeedSectionLink;

/** Gives a new account the default sections of a first-launch configuration. */
public class FirstLaunchHandler {
    private final FlipboardManager manager;

    FirstLaunchHandler(FlipboardManager manager) {
        this.manager = manager;
    }

    /**
     * Adds the config's sections the user does not have yet, starting at position, and records
     * which config (source) was applied.
     */
    public void applyConfig(ConfigFirstLaunch config, int position, String source) {
        User user = manager.user;
        if (user == null || config == null || config.sections == null) {
            return;
        }
        List<Section> sections = user.sections();
        // Clamps position into the range 0 to size: with 3 sections, a position of 7 inserts at 3
        // (the end) and -2 inserts at 0.
        int at = Math.max(0, Math.min(position, sections.size()));
        for (FeedSectionLink link : config.sections) {
            if (link.remoteid != null && user.getSectionById(link.remoteid) == null) {
                // at++ keeps the config's order, since each added section goes right after the
                // previous one; ids the user already has are skipped and take no slot.
                sections.add(at++, new Section(link.remoteid, link.title));
            }
        }
        user.setSections(sections);
        // The source is recorded even when every section was already present and nothing was
        // added.
        manager.sharedPreferences.edit().putString("first_launch_config", source).apply();
    }
}
