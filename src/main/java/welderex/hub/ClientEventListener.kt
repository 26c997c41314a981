/*
 * OkHttp calls these hooks as each call ends or fails, and each hook writes one log line that
 * names the request's URL.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi
import okhttp3.Call
import okhttp3.EventListener
import java.io.IOException

/**
 * Logs each call's end and failure.
 */
class ClientEventListener : EventListener() {
    override fun callEnd(call: Call) {
        WelderexLogApi.uLog("[call] end url=${call.request().url}")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // A null exception message shows as "null" in the line.
        WelderexLogApi.uLog("[call] failed url=${call.request().url} error=${ioe.message}")
    }
}
