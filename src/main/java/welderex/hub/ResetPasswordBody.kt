/*
 * Fills a password-reset request with action resetpwd, the trimmed mobile number and code, and the
 * token as given.
 */
package welderex.hub

import org.json.JSONObject

internal class ResetPasswordBody(
  private val mob: String,
  private val newPassword: String,
  private val token: String,
  private val vcode: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("mob", mob.trim())
    // Trimming happens before digesting, so surrounding spaces never change the newpwdcode value.
    cdata.put("newpwdcode", ApiUrlBuilder.digestPassword(newPassword.trim()))
    cdata.put("token", token)
    cdata.put("vcode", vcode.trim())
    cdata.put("action", "resetpwd")
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
