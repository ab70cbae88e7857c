/*
 * Converts between objects and JSON through one shared Gson instance, which Gson allows since it
 * is thread-safe.
 */
package flipboard.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** JSON to and from objects, over Gson. */
public class JsonSerializationWrapper {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The parsed object, or null for null, empty or malformed JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
