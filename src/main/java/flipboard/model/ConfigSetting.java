/*
 * Gson maps each JSON key onto a field of the same name, so these capitalised names must match the
 * config file's keys exactly; FlipboardManager falls back to an empty instance when reading gives
 * nothing.
 */
package flipboard.model;

/** The app's settings, read with Gson from res/raw/config.json (FlipboardManager.config()). */
public class ConfigSetting {
    public String DefaultMagazineImageURLString, AccountHelpURLString, TermsOfUseURLString, PrivacyPolicyURLString;
    /** Comma separated Facebook read permissions. */
    public String FacebookSingleSignOnReadPermissions;
    /** The default sections a new account starts with (FlipboardManager.prepareFirstLaunchConfig()). */
    public ConfigFirstLaunch FirstLaunch;
}
