/*
 * Puts the given sentence into the request's cdata under "sentence".
 */
package welderex.hub

import org.json.JSONObject

private class SentenceCdataWriter(private val sentence: String) :
    Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("sentence", sentence)
    }
}
