package welderex.hub

import org.json.JSONArray
import org.json.JSONObject

/**
 * Checks and conversions of org.json arrays and objects.
 */
object JsonArrayUtils {
    fun isEmptyArray(array: JSONArray?): Boolean = array == null || array.length() == 0

    /**
     * Null and {} both count as empty; an object whose members are all JSON null still has
     * members, so it is not empty.
     */
    fun isEmptyObject(json: JSONObject?): Boolean = json == null || json.length() == 0

    /** The array's elements as text. */
    fun toStringList(array: JSONArray): MutableList<String> =
        MutableList(array.length()) { array.optString(it) }
}
