/*
 * Fills a JSON request body with digests of the current and new passwords, stored under pwdcode
 * and newpwdcode.
 */
package welderex.hub

import org.json.JSONObject

private class PasswordCodeFiller(private val pwd: String, private val newPwd: String) :
  (JSONObject) -> Unit {
  override fun invoke(cdata: JSONObject) {
    cdata.put("pwdcode", ApiUrlBuilder.digestPassword(pwd))
    cdata.put("newpwdcode", ApiUrlBuilder.digestPassword(newPwd))
  }
}
