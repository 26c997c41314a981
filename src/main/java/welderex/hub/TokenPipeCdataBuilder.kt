/*
 * Puts token and pipe into cdata; org.json omits whichever is null.
 */
package welderex.hub

import org.json.JSONObject

internal class TokenPipeCdataBuilder(
    private val token: String?,
    private val pipe: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("token", token)
        cdata.put("pipe", pipe)
    }
}
