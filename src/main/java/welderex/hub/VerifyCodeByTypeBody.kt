/*
 * Fills a code-check request with action verifycode and the trimmed code, and sends the trimmed
 * contact as mob when isMobile is true or as email otherwise.
 */
package welderex.hub

import org.json.JSONObject

internal class VerifyCodeByTypeBody(
  private val isMobile: Boolean,
  private val contact: String,
  private val vcode: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("action", "verifycode")
    if (isMobile) {
      cdata.put("mob", contact.trim())
    } else {
      cdata.put("email", contact.trim())
    }
    cdata.put("vcode", vcode.trim())
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
