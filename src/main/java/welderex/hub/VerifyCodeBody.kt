/*
 * Fills a code-check request with action verifycode and the mobile number and code, both trimmed
 * of surrounding whitespace.
 */
package welderex.hub

import org.json.JSONObject

internal class VerifyCodeBody(
  private val mob: String,
  private val vcode: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("action", "verifycode")
    cdata.put("mob", mob.trim())
    cdata.put("vcode", vcode.trim())
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
