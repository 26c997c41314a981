/*
 * Handles each chunk of a streamed AI response. It decodes the bytes as UTF-8 JSON, then routes by
 * seq_id: onError on failure, a final onResult(true, "") at the end of the stream, or
 * onResult(false, answer) for each partial answer.
 */
package welderex.hub

import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject

private class AiStreamCallback(
    private val onError: Function1<Throwable, Unit>,
    private val onResult: Function2<Boolean, String, Unit>,
) : Function1<ByteArray?, Unit> {

    override operator fun invoke(streamData: ByteArray?) {
        // If streamData is null or parsing yields null, every field below is null. Only the last
        // branch can then match, and with a null answer nothing is reported.
        val text: String? = streamData?.let { JsonCheck.bytesToString(it, Charsets.UTF_8) }
        val response: JSONObject? = text?.let { JsonCheck.parseJsonObject(it) }
        val answer = response?.optString("data")
        val state = response?.optString("state")
        val msg = response?.optString("msg")
        val seqId = response?.optInt("seq_id")

        // seq_id -1 reports a failure, -2 the end of the stream
        if (seqId == -1) {
            WelderexLogApi.eLog("[AI] aiStreamRequest() failed state=$state msg=$msg")
            onError(
                IllegalStateException(
                    AppBaseApplication.getContext()
                        .getString(AppResources.Messages.ai_request_failed)
                )
            )
        } else if (seqId == -2) {
            onResult(true, "")
        } else {
            // Chunks whose data field is empty are dropped, not passed on as empty partial
            // results.
            if (!answer.isNullOrEmpty()) {
                onResult(false, answer)
            }
        }
    }
}
