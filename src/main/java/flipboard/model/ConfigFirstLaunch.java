/*
 * Holds the ordered section links that FirstLaunchHandler inserts into a new user's section list.
 */
package flipboard.model;

import java.util.List;

/** A first-launch configuration: the sections a new account is given (FirstLaunchHandler.applyConfig). */
public class ConfigFirstLaunch {
    public List<FeedSectionLink> sections;
}
