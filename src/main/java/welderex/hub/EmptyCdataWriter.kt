/*
 * Writes nothing, for requests that need no extra cdata fields.
 */
package welderex.hub

import org.json.JSONObject

private object EmptyCdataWriter : Function1<JSONObject, Unit> {
    override operator fun invoke(it: JSONObject) {}
}
