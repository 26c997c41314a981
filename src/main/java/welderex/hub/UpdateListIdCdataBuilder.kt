/*
 * Sets action updatelistId with the grade, adding nid only when non-empty; a null grade leaves no
 * grade key.
 */
package welderex.hub

import org.json.JSONObject

internal class UpdateListIdCdataBuilder(
    private val nid: String?,
    private val grade: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        if (!nid.isNullOrEmpty()) {
            cdata.put("nid", nid)
        }
        cdata.put("action", "updatelistId")
        cdata.put("grade", grade)
    }
}
