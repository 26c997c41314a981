/*
 * Request-body filler that sets the action to upemail and writes the given email without trimming
 * it.
 */
package welderex.hub

import org.json.JSONObject

internal class EmailUpdateBody(
  private val email: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("action", "upemail")
    cdata.put("email", email)
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
