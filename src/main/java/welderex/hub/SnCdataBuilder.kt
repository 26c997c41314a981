/*
 * Puts sn into cdata; a null sn leaves no key.
 */
package welderex.hub

import org.json.JSONObject

internal class SnCdataBuilder(
    private val sn: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("sn", sn)
    }
}
