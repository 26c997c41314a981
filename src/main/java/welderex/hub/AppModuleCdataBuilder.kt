/*
 * Stamps the passed cdata object with module set to app.
 */
package welderex.hub

import org.json.JSONObject

internal object AppModuleCdataBuilder : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("module", "app")
    }
}
