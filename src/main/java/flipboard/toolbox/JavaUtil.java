/*
 * Static readers for the Map<String, Object> trees of parsed JSON. Each accepts a null map and
 * returns null or a default when the key is absent or the value has the wrong type, so callers can
 * chain lookups without checks. Also holds string and array helpers with the same null handling.
 */
package flipboard.toolbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Null-safe helpers for strings, arrays and the untyped maps that parsed JSON gives.
 */
public class JavaUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        // Any other value type, such as a list or a string, gives null, just as a missing key
        // does.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /** A Boolean value, or a "true"/"false" string; anything else gives the default. */
    public static boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // parseBoolean ignores case, and any other text such as "yes" gives false, not the
        // default.
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    /** The value as text. Whole numbers (JSON parsers give doubles) lose their ".0". */
    public static String getString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        // A value equal to its long form is whole: 3.0 gives "3", while 2.5 fails the test and
        // gives "2.5" from toString.
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return String.valueOf(((Number) value).longValue());
        }
        return value == null ? null : value.toString();
    }

    /** A modifiable list of the array's elements (empty for null). */
    public static <T> List<T> asList(T[] array) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and backed by the array.
        return array == null ? new ArrayList<T>() : new ArrayList<>(Arrays.asList(array));
    }
}
