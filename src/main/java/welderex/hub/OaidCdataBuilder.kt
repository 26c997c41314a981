/*
 * Puts oaid into cdata; org.json drops the key when oaid is null.
 */
package welderex.hub

import org.json.JSONObject

internal class OaidCdataBuilder(
    private val oaid: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("oaid", oaid)
    }
}
