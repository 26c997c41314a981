/*
 * Builds generic cdata from an optional action, each params entry and the stored last sid. A
 * params entry keyed "action" overwrites the action written before it.
 */
package welderex.hub

import org.json.JSONObject

private class LastSidCdataWriter(
    private val action: String?,
    private val params: HashMap<String, String>?,
) : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        if (!action.isNullOrEmpty()) {
            cdata.put("action", action)
        }
        if (params != null && params.isNotEmpty()) {
            val set = params.entries
            for (entry in set) {
                cdata.put(entry.key, entry.value as Any)
            }
        }
        // The default empty preference value adds no "last" key.
        val lastSid: String by FrameworkPrefDelegate("0045", String())
        if (lastSid.length > 0) {
            cdata.put("last", lastSid)
        }
    }
}
