/*
 * A non-empty token makes this a forcerenew carrying token, uid and auth, and org.json omits a
 * null uid or auth; otherwise only action renew is sent.
 */
package welderex.hub

import org.json.JSONObject

internal class RenewCdataBuilder(
    private val token: String?,
    private val uid: String?,
    private val auth: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        if (!token.isNullOrEmpty()) {
            cdata.put("action", "forcerenew")
            cdata.put("token", token)
            cdata.put("uid", uid)
            cdata.put("auth", auth)
        } else {
            cdata.put("action", "renew")
        }
    }
}
