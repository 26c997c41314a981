/*
 * Fills a code-request body, choosing the action from voice and isMobile.
 */
package welderex.hub

import org.json.JSONObject

internal class SendCodeBody(
  private val voice: Boolean,
  private val isMobile: Boolean,
  private val contact: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    // Voice takes priority: voice=true with isMobile=false gives voiceverify, yet the untrimmed
    // contact still goes under email.
    cdata.put("action", if (voice) "voiceverify" else if (!isMobile) "emailverify" else "getvcode")
    if (isMobile) {
      cdata.put("mob", contact.trim())
    } else {
      cdata.put("email", contact)
    }
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
