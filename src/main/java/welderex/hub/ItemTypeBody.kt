/*
 * Request-body filler that writes the given item and type strings unchanged under keys of the same
 * names.
 */
package welderex.hub

import org.json.JSONObject

internal class ItemTypeBody(
  private val item: String,
  private val type: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("item", item)
    cdata.put("type", type)
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
