/*
 * Sets action ParseWords and a text chosen by info.lang.
 */
package welderex.hub

import com.welderex.framework.repo.network.pojo.AppTranslationDescInfo
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal class ParseWordsCdataBuilder(
    private val info: AppTranslationDescInfo,
    private val ref: Ref.ObjectRef<String>,
    private val fallbackText: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        // With lang zh, text is ref.element read when invoke runs, so earlier writes to the shared
        // ref are picked up; any other lang uses fallbackText.
        val text = if ("zh" == info.lang) {
            ref.element
        } else {
            fallbackText
        }
        cdata.put("text", text)
        cdata.put("action", "ParseWords")
    }
}
