/*
 * Request-body filler that writes the given provider string under the provider key and nothing
 * else.
 */
package welderex.hub

import org.json.JSONObject

internal class ProviderBody(
  private val provider: String,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    cdata.put("provider", provider)
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
