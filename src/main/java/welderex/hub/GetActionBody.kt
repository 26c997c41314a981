/*
 * Shared stateless filler that only sets the request action to get and adds no other fields.
 */
package welderex.hub

import org.json.JSONObject

internal object GetActionBody : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("action", "get")
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
