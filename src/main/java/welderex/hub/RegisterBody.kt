/*
 * Fills a registration request with the email as given, the password passed through
 * ApiUrlBuilder.digestPassword, and action reg; neither input is trimmed.
 */
package welderex.hub

import org.json.JSONObject

internal class RegisterBody(
  private val email: String,
  private val password: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("email", email)
    cdata.put("pwdcode", ApiUrlBuilder.digestPassword(password))
    cdata.put("action", "reg")
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
