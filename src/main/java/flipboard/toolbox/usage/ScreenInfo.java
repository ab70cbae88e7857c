/*
 * Holds the name of one screen for tracking; the name cannot change after construction.
 */
package flipboard.toolbox.usage;

/** Which screen is shown, for screen tracking. */
public class ScreenInfo {
    public final String screenName;

    public ScreenInfo(String screenName) {
        this.screenName = screenName;
    }
}
