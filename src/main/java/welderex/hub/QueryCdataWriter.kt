/*
 * Puts the query string q into the request's cdata.
 */
package welderex.hub

import org.json.JSONObject

private class QueryCdataWriter(private val q: String) : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("q", q)
    }
}
