/*
 * Puts the given grants array into the request's cdata under the "grants" key.
 */
package welderex.hub

import org.json.JSONArray
import org.json.JSONObject

private class GrantsCdataWriter(private val grants: JSONArray) : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("grants", grants)
    }
}
