/*
 * Sets action remove when remove is true, else getlist, and adds remove_cid for any non-empty cid
 * in both cases.
 */
package welderex.hub

import org.json.JSONObject

internal class RemoveListCdataBuilder(
    private val remove: Boolean,
    private val cid: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("action", if (remove) "remove" else "getlist")
        if (!cid.isNullOrEmpty()) {
            cdata.put("remove_cid", cid)
        }
    }
}
