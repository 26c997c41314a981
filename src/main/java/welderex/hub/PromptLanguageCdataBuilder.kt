/*
 * Puts the prompt into cdata and adds language only when it is non-null and non-empty, so a blank
 * language is omitted.
 */
package welderex.hub

import org.json.JSONObject

internal class PromptLanguageCdataBuilder(
    private val prompt: String?,
    private val language: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("prompt", prompt)
        if (!language.isNullOrEmpty()) {
            cdata.put("language", language)
        }
    }
}
