package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import org.json.JSONObject

/**
 * 消息同步参数填充器
 *
 * @param isSubmit      true = submit（发送消息），false = get（拉取消息）
 * @param lastAt        上次同步位置，为空时使用 FeedbackFacade.getTotalCount()
 * @param content       发送时的消息内容（仅 isSubmit=true 有效）
 */
internal class MessageSyncFiller(
    private val isSubmit: Boolean,
    private val lastAt: Long?,
    private val content: String?
) : (JSONObject) -> Unit {

    override fun invoke(cdata: JSONObject) = fill(cdata)

    internal fun fill(cdata: JSONObject) {
        if (isSubmit) {
            // A null lastAt falls back to FeedbackFacade.getTotalCount() in both branches.
            cdata.put("lastat", this.lastAt ?: FeedbackFacade.getTotalCount())
            cdata.put("action", "submit")
            val messages = JSONObject()
            // The message is keyed by WelderexAppEnvApi.ts with a "c|" prefix; a null content
            // becomes "c|null".
            messages.put(WelderexAppEnvApi.ts, "c|" + this.content)
            cdata.put("messages", messages)
        } else {
            cdata.put("lastat", this.lastAt ?: FeedbackFacade.getTotalCount())
            cdata.put("action", "get")
        }
    }
}
