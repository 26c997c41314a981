package welderex.hub

import android.os.SystemClock
import com.welderex.framework.api.WelderexAppEnvApi

/**
 * The servers' call limit: each api (a url without its query) may succeed [Helper.API_CALL_MAX]
 * times within [Helper.API_CALL_WINDOW_MS]; further calls are refused until its oldest success
 * leaves the window.
 */
class ApiLimiter {
    object Helper {
        private const val API_CALL_WINDOW_MS = 60_000L
        private const val API_CALL_MAX = 30
        private val apiCallTimes = HashMap<String, ArrayDeque<Long>>()
        private val tag by lazy { ApiLimiter::class.java.simpleName }

        fun getLogTag(): String = tag

        /** The id that the app's client is known by to the servers. */
        fun getCid(): String = WelderexAppEnvApi.getClientId()

        /** Whether a call to [url] may be made now. */
        @Synchronized
        fun onApiCallLimitedCheck(url: String): Boolean {
            val times = apiCallTimes[url.substringBefore('?')] ?: return true
            val now = SystemClock.elapsedRealtime()
            while (times.isNotEmpty() && now - times.first() >= API_CALL_WINDOW_MS) {
                times.removeFirst()
            }
            return times.size < API_CALL_MAX
        }

        /** Counts a successful call to [url] against its api's limit. */
        @Synchronized
        fun recordApiCall(url: String) {
            apiCallTimes.getOrPut(url.substringBefore('?')) { ArrayDeque() }.addLast(SystemClock.elapsedRealtime())
        }
    }
}
