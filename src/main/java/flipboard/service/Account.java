/*
 * A plain holder for one account. User keeps these, and FlipboardManager stores them as JSON in
 * the settings.
 */
package flipboard.service;

/** One of a user's accounts (the app's own "flipboard" account or a linked service). */
public class Account {
    public String service, name, avatarUrl, email;

    /**
     * The parameter order (email before avatarUrl) differs from the field order, so callers must
     * pass the arguments in this order.
     */
    public Account(String service, String name, String email, String avatarUrl) {
        this.service = service;
        this.name = name;
        this.email = email;
        this.avatarUrl = avatarUrl;
    }
}
