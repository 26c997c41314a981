/*
 * Writes the given action into a request's cdata object, and adds the notice only when it is
 * non-empty and not "0".
 */
package welderex.hub

import org.json.JSONObject

private class ActionNoticeCdataWriter(
    private val action: String,
    private val notice: String?,
) : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("action", action)
        if (!notice.isNullOrEmpty() && notice != "0") {
            cdata.put("notice", notice)
        }
    }
}
