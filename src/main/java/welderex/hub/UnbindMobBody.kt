/*
 * Fills a mobile-unbind request with the trimmed number, and with action voicevunbindmob when
 * voice is set or unbindmob otherwise.
 */
package welderex.hub

import org.json.JSONObject

internal class UnbindMobBody(
  private val voice: Boolean,
  private val mob: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("action", if (voice) "voicevunbindmob" else "unbindmob")
    cdata.put("mob", mob.trim())
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
