package welderex.hub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe reads of JSON members: a missing member, or one of another type, reads as null; a
 * missing or null string reads as "", as the callers read it.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static String getString(JSONObject json, String name) {
        // The isNull check matters: optString on a JSON null gives the text "null", not "".
        return json == null || json.isNull(name) ? "" : json.optString(name);
    }

    /** The member as a number; 0 when it is missing or not one. */
    public static int getInt(JSONObject json, String name) {
        return json == null ? 0 : json.optInt(name);
    }

    public static JSONArray getJsonArray(JSONObject json, String name) {
        return json == null ? null : json.optJSONArray(name);
    }

    public static JSONObject getJsonObject(JSONObject json, String name) {
        return json == null ? null : json.optJSONObject(name);
    }

    /** The text as a JSON object; null when it is empty or not one. */
    public static JSONObject parseObject(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            // Text that is a JSON array, or not JSON at all, throws JSONException and gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }

    /** The object's member names; null when it has none. */
    public static JSONArray getKeys(JSONObject json) {
        return json == null ? null : json.names();
    }

    public static boolean hasItems(JSONArray array) {
        return array != null && array.length() > 0;
    }

    /** The member as a boolean (true or "true"); false when it is missing or not one. */
    public static boolean getBoolean(JSONObject json, String name) {
        return json != null && json.optBoolean(name);
    }

    public static String getArrayString(JSONArray array, int index) {
        // Unlike getString, a missing or null element gives null here, not "".
        return array == null || array.isNull(index) ? null : array.optString(index);
    }
}
