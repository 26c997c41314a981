/*
 * Sets action getstatus and adds nid only when it is non-null and non-empty.
 */
package welderex.hub

import org.json.JSONObject

internal class StatusQueryCdataBuilder(
    private val nid: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        if (!nid.isNullOrEmpty()) {
            cdata.put("nid", nid)
        }
        cdata.put("action", "getstatus")
    }
}
