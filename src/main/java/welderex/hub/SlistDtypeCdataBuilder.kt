/*
 * Puts the slist object and dtype into cdata as given; a null dtype leaves no dtype key.
 */
package welderex.hub

import org.json.JSONObject

internal class SlistDtypeCdataBuilder(
    private val slist: JSONObject,
    private val dtype: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("slist", slist)
        cdata.put("dtype", dtype)
    }
}
