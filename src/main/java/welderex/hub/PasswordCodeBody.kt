/*
 * Request-body filler that writes the password, untrimmed and passed through
 * ApiUrlBuilder.digestPassword, under the pwdcode key.
 */
package welderex.hub

import org.json.JSONObject

internal class PasswordCodeBody(
  private val password: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("pwdcode", ApiUrlBuilder.digestPassword(password))
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
