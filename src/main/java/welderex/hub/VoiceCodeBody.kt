/*
 * Fills a code-request body for a mobile number with the trimmed mob and an action of voiceverify
 * when voice is true or getvcode otherwise.
 */
package welderex.hub

import org.json.JSONObject

internal class VoiceCodeBody(
  private val voice: Boolean,
  private val mob: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put(
      "action",
      if (voice) {
        "voiceverify"
      } else {
        "getvcode"
      }
    )
    cdata.put("mob", mob.trim())
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
