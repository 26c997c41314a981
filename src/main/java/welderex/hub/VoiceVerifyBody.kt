/*
 * Writes the trimmed mob first, then action voiceverify when voice is true or getvcode otherwise;
 * the key order differs from VoiceCodeBody but the fields are the same.
 */
package welderex.hub

import org.json.JSONObject

internal class VoiceVerifyBody(
  private val mob: String,
  private val voice: Boolean,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("mob", mob.trim())
    cdata.put(
      "action",
      if (voice) {
        "voiceverify"
      } else {
        "getvcode"
      }
    )
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
