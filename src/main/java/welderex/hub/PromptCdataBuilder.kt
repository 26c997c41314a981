/*
 * Puts the prompt into cdata; a null prompt leaves no prompt key.
 */
package welderex.hub

import org.json.JSONObject

internal class PromptCdataBuilder(
    private val prompt: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("prompt", prompt)
    }
}
