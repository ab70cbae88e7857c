/*
 * An image reference whose URL counts as usable only with an http(s), file or content scheme.
 */
package flipboard.model;

/** An item's image. */
public class Image {
    public String url;
    public int width, height;

    public boolean hasValidUrl() {
        return url != null && url.matches("(?i)(https?|file|content)://.+");
    }
}
