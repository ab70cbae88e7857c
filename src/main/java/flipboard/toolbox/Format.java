/*
 * A single wrapper that passes Locale.US to String.format: "%.2f" with 1.5 gives "1.50" with a dot
 * under every device locale.
 */
package flipboard.toolbox;

import java.util.Locale;

/**
 * String formatting that does not depend on the device locale (digits and separators stay the
 * same everywhere, so formatted values can be stored and sent to the server).
 */
public class Format {
    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
