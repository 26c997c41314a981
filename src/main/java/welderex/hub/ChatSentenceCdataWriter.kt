/*
 * Puts the chat sentence into the request's cdata under the "sentence" key and leaves other keys
 * untouched.
 */
package welderex.hub

import org.json.JSONObject

private class ChatSentenceCdataWriter(private val sentence: String) :
    Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("sentence", sentence)
    }
}
