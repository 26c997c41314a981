package welderex.hub

import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestDns
import com.welderex.request.listener.WelderexRequestProgressListener
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlin.random.Random

/**
 * Holds the shared HTTP clients and the listeners used by file requests.
 */
class NetRequestHelper {

    companion object {
        private val readLogTag = lazy {
            NetRequestHelper::class.java.simpleName
        }

        private val readProcessorCount = lazy {
            Runtime.getRuntime().availableProcessors()
        }

        /**
         * Built lazily, on first use. The short and long timeout clients both start from this
         * client, so using either one builds this client first.
         */
        private val readDefaultClient: yf1 by lazy {
            val builder = yf1.a()
            builder.apply {
                k(10_000L, TimeUnit.MILLISECONDS)
                j0(10_000L, TimeUnit.MILLISECONDS)
                R0(10_000L, TimeUnit.MILLISECONDS)
                // The value is a whole number of seconds from 50 to 54 inclusive. It is drawn
                // once, when this client is first built, and then kept for the life of the
                // process.
                d0(
                    (50L..54L).random(Random),
                    TimeUnit.SECONDS
                )
                l0(true)
                c(RequestInterceptor())
                q(WelderexRequestDns())
                r(ClientEventListener())
                Z { hostname, session -> NetRequestHelper.verifyHostname(hostname, session) }
                NetworkUtils.configureClient(this)
            }.f()
        }

        private val readShortTimeoutClient: yf1 by lazy {
            // This client differs from the default only in the first timeout value, which is
            // raised to 30 seconds.
            readDefaultClient.e0().k(30_000L, TimeUnit.MILLISECONDS).f()
        }

        private val readLongTimeoutClient : yf1 by lazy {
            // All three 10-second values from the default client are raised to 30 seconds here.
            readDefaultClient.e0()
                .k(30_000L, TimeUnit.MILLISECONDS)
                .j0(30_000L, TimeUnit.MILLISECONDS)
                .R0(30_000L, TimeUnit.MILLISECONDS)
                .f()
        }

        @JvmStatic
        fun getShortTimeoutClient(): yf1 = readShortTimeoutClient

        @JvmStatic
        fun getLongTimeoutClient(): yf1 = readLongTimeoutClient

        // Hook applied to every file response before its body is read.
        private fun handleResponse(response: ku1) {
        }

        private fun verifyHostname(hostname: String, session: SSLSession): Boolean {
            // Every hostname check is logged at error level, including checks that succeed.
            WelderexLogApi.error(NetRequestHelper.readLogTag.value, "HostnameVerifier() hostname=$hostname")
            // Any hostname containing this substring is checked against the session as the
            // substituted name. The unchanged name is never tried for such hosts.
            return if (hostname.contains("old-domain.example")) {
                HttpsURLConnection.getDefaultHostnameVerifier()
                    .verify(hostname.replace("old-domain.example", "new-domain.example"), session)
            } else {
                val baseDomain = WelderexRequestDns.getInstance().getApiByHost(hostname)
                // any() stops at the first alternative domain that verifies. The plain hostname is
                // checked only when no alternative matched.
                IpPriorityDao.getDomains2().any { domain ->
                    val alternativeHost = "$baseDomain.$domain"
                    val matched = HttpsURLConnection.getDefaultHostnameVerifier()
                        .verify(alternativeHost, session)
                    if (matched) {
                        WelderexLogApi.nLog(
                            "[dns] verify() success hostname=$hostname alterDomain=$alternativeHost"
                        )
                    } else {
                        WelderexLogApi.error(
                            NetRequestHelper.readLogTag.value,
                            "[dns] verify() failed hostname=$hostname alterDomain=$alternativeHost"
                        )
                    }
                    matched
                } || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
        }

        class RequestProgressAdapter(
            private val onProgress: ((Long, Long) -> Unit)?
        ) : WelderexRequestProgressListener {

            override fun onRequestProgress(current: Long, total: Long, callbackOnce: Boolean) {
                onProgress?.invoke(current, total)
            }
        }

        class FileDownloadCallback(
            private val url: String,
            private val callback: Function2<String, ByteArray?, Unit>,
            private val startTime: Long,
            private val isDsdJpeg: Boolean
        ): vk {

            /**
             * On failure the callback always receives null bytes for this url.
             */
            override fun c(call: tk, e: IOException) {
                WelderexLogApi.error(
                    NetRequestHelper.readLogTag.value,
                    "requestNetFile()->$url onFailure() error=${e.message}"
                )
                callback.invoke(url, null)
            }

            @Throws(IOException::class)
            override fun f(call: tk, response: ku1) {
                WelderexLogApi.debug(
                    NetRequestHelper.readLogTag.value,
                    "requestNetFile() url=$url response protocol=${response.O0()} contentType=${response.P()?.B()}"
                )
                handleResponse(response)

                // The whole body is read into memory. A missing body counts as zero bytes.
                val fileBytes = response.P()?.o()
                val responseSize = fileBytes?.size ?: 0
                WelderexLogApi.uLog(
                    "requestNetFile(${System.currentTimeMillis() - startTime})->$url isDsdJpeg=$isDsdJpeg response=${response.X()} rsp len=$responseSize"
                )

                // The callback gets bytes only for a non-empty body when w0() holds. Otherwise
                // this response never invokes the callback.
                if (responseSize > 0 && response.w0()) {
                    val body = fileBytes!!
                    // The first two and last two bytes are dropped. For example, a 10-byte body
                    // yields indices 2 to 7, which is 6 bytes.
                    val content = if (isDsdJpeg) body.copyOfRange(2, responseSize - 2) else body
                    callback.invoke(url, content)
                }
            }
        }
    }
}
