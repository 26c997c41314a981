/*
 * Fills the request that confirms unbinding a mobile number with the trimmed mob and vcode, then
 * action verifyunbindmob; this put replaces any action value already in cdata.
 */
package welderex.hub

import org.json.JSONObject

internal class VerifyUnbindMobBody(
  private val mob: String,
  private val vcode: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("mob", mob.trim())
    cdata.put("vcode", vcode.trim())
    cdata.put("action", "verifyunbindmob")
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
