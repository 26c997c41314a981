/*
 * Wraps OkHttp for the app's HTTP traffic. One lazily built base client carries the timeouts, DNS,
 * interceptor, event listener and hostname check, and the other clients are derived from it with
 * newBuilder. Each request method builds a request and runs it on one of these clients, hands the
 * client-ip header to the DNS layer, and returns bytes, text, a file path or callback values.
 * These methods catch exceptions and log them, so failure shows up as null, -1, a callback or only
 * a log line. Every method except requestNetFileAsync uses execute() and blocks the calling
 * thread.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestDns
import com.welderex.request.constant.AppRspMode
import com.welderex.request.listener.WelderexRequestProgressListener
import com.welderex.request.pojo.WelderexResponseInfo
import com.welderex.request.repo.AppNcNativeApi
import com.welderex.request.repo.AppRequestNativeApi
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlin.random.Random
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Holds the shared HTTP clients and the listeners used by file requests.
 */
class NetRequestHelper {

    /**
     * All state lives in this companion, so every caller shares the same clients and the same
     * threadCount.
     */
    companion object {
        /**
         * Tag used by verifyHostname and FileDownloadCallback; the request methods below log under
         * logTag instead.
         */
        private val readLogTag = lazy {
            NetRequestHelper::class.java.simpleName
        }

        private val readProcessorCount = lazy {
            Runtime.getRuntime().availableProcessors()
        }

        /**
         * Built the first time any client is used, since every other client derives from it. Every
         * timeout is 10 seconds. The ping interval is drawn once, at build time, from 50 to 54
         * seconds inclusive, so it stays fixed for the life of the client.
         */
        private val readDefaultClient: OkHttpClient by lazy {
            val builder = OkHttpClient.Builder()
            builder.apply {
                connectTimeout(10_000L, TimeUnit.MILLISECONDS)
                readTimeout(10_000L, TimeUnit.MILLISECONDS)
                writeTimeout(10_000L, TimeUnit.MILLISECONDS)
                pingInterval(
                    (50L..54L).random(Random),
                    TimeUnit.SECONDS
                )
                retryOnConnectionFailure(true)
                addInterceptor(RequestInterceptor())
                dns(WelderexRequestDns())
                eventListener(ClientEventListener())
                // Sends certificate host checks through verifyHostname in place of OkHttp's
                // default verifier.
                hostnameVerifier { hostname, session -> NetRequestHelper.verifyHostname(hostname, session) }
                // Runs on the same builder after all the settings above.
                NetworkUtils.configure(this)
            }.build()
        }

        /**
         * Differs from the default client only in a 30-second connect timeout; read and write
         * timeouts stay at 10 seconds.
         */
        private val readShortTimeoutClient: OkHttpClient by lazy {
            readDefaultClient.newBuilder().connectTimeout(30_000L, TimeUnit.MILLISECONDS).build()
        }

        /**
         * All three timeouts are 30 seconds. downloadClient and streamClient both point at this
         * one instance.
         */
        private val readLongTimeoutClient : OkHttpClient by lazy {
            readDefaultClient.newBuilder()
                .connectTimeout(30_000L, TimeUnit.MILLISECONDS)
                .readTimeout(30_000L, TimeUnit.MILLISECONDS)
                .writeTimeout(30_000L, TimeUnit.MILLISECONDS)
                .build()
        }

        @JvmStatic
        fun getShortTimeoutClient(): OkHttpClient = readShortTimeoutClient

        @JvmStatic
        fun getLongTimeoutClient(): OkHttpClient = readLongTimeoutClient

        // Hook applied to every file response before its body is read.
        private fun handleResponse(response: Response) {
        }

        /**
         * Decides whether the certificate of the TLS session fits the host. A host that contains
         * the old domain literal is checked only under its rewritten name. Any other host is tried
         * as the DNS layer's API name joined to each domain from IpPriorityDao, in order, stopping
         * at the first match; a base of "api" and a domain "example.net" tries "api.example.net".
         * When none matches, the host itself is checked with the platform's default verifier.
         */
        private fun verifyHostname(hostname: String, session: SSLSession): Boolean {
            // Logs at error level on every call, whether or not the check succeeds.
            WelderexLogApi.error(NetRequestHelper.readLogTag.value, "HostnameVerifier() hostname=$hostname")
            return if (hostname.contains("old-domain.example")) {
                HttpsURLConnection.getDefaultHostnameVerifier()
                    .verify(hostname.replace("old-domain.example", "new-domain.example"), session)
            } else {
                val baseDomain = WelderexRequestDns.getInstance().getApiByHost(hostname)
                IpPriorityDao.getDomains().any { domain ->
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

        /**
         * Bridges the library's progress listener to a plain lambda. It passes current and total
         * through unchanged and drops callbackOnce; a null lambda makes it do nothing.
         */
        class RequestProgressAdapter(
            private val onProgress: ((Long, Long) -> Unit)?
        ) : WelderexRequestProgressListener {

            override fun onRequestProgress(current: Long, total: Long, callbackOnce: Boolean) {
                onProgress?.invoke(current, total)
            }
        }

        /**
         * An enqueue callback that hands the URL back along with the result, so one callback
         * function can serve many downloads. A transport failure calls back with null. startTime
         * only feeds the timing log.
         */
        class FileDownloadCallback(
            private val url: String,
            private val callback: Function2<String, ByteArray?, Unit>,
            private val startTime: Long,
            private val isDsdJpeg: Boolean
        ): Callback {

            override fun onFailure(call: Call, e: IOException) {
                WelderexLogApi.error(
                    NetRequestHelper.readLogTag.value,
                    "requestNetFile()->$url onFailure() error=${e.message}"
                )
                callback.invoke(url, null)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                WelderexLogApi.debug(
                    NetRequestHelper.readLogTag.value,
                    "requestNetFile() url=$url response protocol=${response.protocol} contentType=${response.body?.contentType()}"
                )
                handleResponse(response)

                val fileBytes = response.body?.bytes()
                // responseSize is 0 when the response has no body.
                val responseSize = fileBytes?.size ?: 0
                WelderexLogApi.uLog(
                    "requestNetFile(${System.currentTimeMillis() - startTime})->$url isDsdJpeg=$isDsdJpeg response=${response.code} rsp len=$responseSize"
                )

                // The callback gets bytes only for a non-empty body of a successful response. Otherwise
                // this response never invokes the callback.
                if (responseSize > 0 && response.isSuccessful) {
                    val body = fileBytes!!
                    // Drops 2 bytes from each end: a 10-byte body yields bytes 2 through 7, 6
                    // bytes in all.
                    val content = if (isDsdJpeg) body.copyOfRange(2, responseSize - 2) else body
                    callback.invoke(url, content)
                }
            }
        }

        /**
         * Log tag for the request methods from here on.
         */
        private val logTag: String by lazy { "NetRequestHelper" }

        private val processorCount: Int by lazy { Runtime.getRuntime().availableProcessors() }

        /**
         * The number of ranges downloadLargeFile splits a 206 response into: one more than the
         * processor count, so 5 on a 4-core device. downloadLargeFile reads it on each call, and
         * initializing it forces processorCount.
         */
        private var threadCount: Int = processorCount + 1

        /**
         * Aliases for the shared clients. requestClient is the default 10-second client, while
         * downloadClient and streamClient are the same 30-second instance, so the download and
         * stream methods share one client.
         */
        private val requestClient: OkHttpClient by lazy { readDefaultClient }

        private val downloadClient: OkHttpClient by lazy { readLongTimeoutClient }

        private val streamClient: OkHttpClient by lazy { readLongTimeoutClient }

        /**
         * Streams a request whose response consists of blocks framed as
         * "haid" + 2-byte big-endian length + content; each block is decrypted before delivery.
         */
        private fun requestStream(
            url: String,
            cdata: String?,
            isEncrypt: Boolean,
            isPost: Boolean,
            headers: Headers? = null,
            onMessage: (ByteArray) -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            val startTime = System.currentTimeMillis()
            try {
                val headerType = headers?.get("Content-Type")
                // The content type is chosen in this order. Encrypted, non-empty cdata is sent as
                // raw UTF-8 bytes. Any GET gets the form type. A POST uses the caller's
                // Content-Type or falls back to JSON. For example, isEncrypt true with cdata "{}"
                // picks octet-stream even for a GET.
                val contentType: String = if (isEncrypt && !cdata.isNullOrEmpty()) {
                    "application/octet-stream"
                } else if (!isPost) {
                    "application/x-www-form-urlencoded"
                } else if (headerType.isNullOrEmpty()) {
                    "application/json"
                } else {
                    headerType
                }
                // The form branch carries an empty body. A caller type outside these four cases
                // gives no body, so post() below is skipped for it.
                val requestBody: RequestBody? = when (contentType) {
                    "application/x-www-form-urlencoded" -> "".toRequestBody(contentType.toMediaType())
                    "application/ssml+xml" -> (cdata ?: "").toRequestBody(contentType.toMediaType())
                    "application/json" -> (cdata ?: "").toRequestBody(contentType.toMediaType())
                    "application/octet-stream" ->
                        cdata?.toByteArray(Charsets.UTF_8)?.toRequestBody(contentType.toMediaType())
                    else -> null
                }
                val builder = Request.Builder().url(url)
                builder.addHeader("Content-Type", contentType)
                // These marker headers go on every streamed request. A caller header with the same
                // name is appended rather than replacing them, because addHeader keeps earlier
                // values.
                builder.addHeader("header_key_encrypt", if (isEncrypt) "1" else "0")
                builder.addHeader("header_key_is_stream", "1")
                // A caller's Content-Type replaces the one set above. names() yields each name
                // once and headers[name] returns that name's last value, so a name the caller
                // repeated contributes only one value.
                if ((headers?.size ?: 0) > 0) {
                    for (name in headers!!.names()) {
                        if (name == "Content-Type") {
                            builder.removeHeader(name)
                        }
                        val value = headers[name]
                        if (value != null) {
                            builder.addHeader(name, value)
                        }
                    }
                }
                if (isPost) {
                    if (requestBody != null) {
                        builder.post(requestBody)
                    }
                } else {
                    builder.get()
                }
                val request = builder.build()
                // execute() blocks until the headers arrive, and the read loop below runs on the
                // same thread, so onMessage and onError are called on the caller's thread.
                val response = streamClient.newCall(request).execute()
                // use closes the response on every exit, including the return at a clean end of
                // stream.
                response.use {
                    WelderexLogApi.uLog(
                        "[MT] requestStream(" + (System.currentTimeMillis() - startTime) + ") url=" + url +
                            " response=" + response.code
                    )
                    val stream = response.body?.byteStream()
                    if (!response.isSuccessful || stream == null) {
                        WelderexLogApi.eLog(
                            "[agent] requestStream() url=" + url + " response=" + response.code +
                                " message=" + response.message + " input=" + stream
                        )
                        // Thrown so that the catch below logs it and passes it to onError; the
                        // body of a non-2xx response is never parsed.
                        throw IOException("HTTP error " + response.code)
                    }
                    // The ts query value of this request, or null when the URL has none, is passed
                    // to decrypt with every block.
                    val ts = request.url.queryParameter("ts")
                    WelderexLogApi.debug(logTag, "requestStream() url=$url onReady()")
                    // This loop returns only on clean end of stream; truncation or a bad magic
                    // throws, and every failure is logged and passed to onError by the catch.
                    stream.use {
                        val header = ByteArray(6)
                        while (true) {
                            var offset = 0
                            // read may return fewer bytes than asked for, so the 6-byte header is
                            // filled in a loop until it is complete.
                            while (offset < 6) {
                                val read = stream.read(header, offset, 6 - offset)
                                if (read == -1) {
                                    if (offset == 0) {
                                        WelderexLogApi.debug(logTag, "requestStream() url=$url onComplete()")
                                        // A return inside the inline use blocks leaves
                                        // requestStream entirely and still closes both the stream
                                        // and the response.
                                        return
                                    }
                                    WelderexLogApi.eLog(
                                        "[agent] requestStream() url=" + url + " response=" + response.code +
                                            " message=" + response.message +
                                            " Unexpected end of stream while reading header."
                                    )
                                    throw IOException("Unexpected end of stream while reading header.")
                                }
                                offset += read
                            }
                            WelderexLogApi.debug(logTag, "requestStream() url=$url attach block header.")
                            val magic = ByteArray(4)
                            System.arraycopy(header, 0, magic, 0, 4)
                            if (String(magic, Charsets.UTF_8) != "haid") {
                                WelderexLogApi.eLog("[agent] requestStream() url=$url block not match haid.")
                                throw IOException("block not match haid.")
                            }
                            // Unsigned big-endian length from bytes 4 and 5: 0x01 then 0x2C gives
                            // 256 + 44 = 300. The largest possible block is 65535 bytes, and a
                            // length of 0 gives an empty block.
                            val length = (header[4].toInt() and 0xff) shl 8 or (header[5].toInt() and 0xff)
                            val content = ByteArray(length)
                            var contentOffset = 0
                            while (contentOffset < length) {
                                val read = stream.read(content, contentOffset, length - contentOffset)
                                if (read == -1) {
                                    WelderexLogApi.eLog(
                                        "[agent] requestStream() url=" + url + " response=" + response.code +
                                            " message=" + response.message +
                                            " Unexpected end of stream while reading content."
                                    )
                                    throw IOException("Unexpected end of stream while reading content.")
                                }
                                contentOffset += read
                            }
                            // A block for which decrypt returns null is skipped without any error,
                            // and the loop goes on to the next header.
                            val block = AppNcNativeApi.decrypt(content, AppRequestNativeApi.getApkId(), ts)
                            if (block != null) {
                                onMessage.invoke(block)
                            }
                            WelderexLogApi.debug(
                                logTag,
                                "requestStream() url=$url attach block content length=$length."
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch also receives exceptions thrown by onMessage itself, so a consumer
                // that fails ends the stream and is reported through onError.
                WelderexLogApi.exception(logTag, e)
                onError.invoke(e)
            }
        }

        /**
         * Passes the client-ip header value of a response to the DNS layer. With a null response,
         * a missing header or an empty value, the method only logs and setPublicIp is not called.
         */
        private fun updatePublicIp(response: Response?) {
            val clientIp = response?.headers?.get("client-ip") ?: response?.headers?.get("Client-IP")
            WelderexLogApi.debug(logTag, "[ip] url=" + response?.request?.url + " (" + clientIp + ')')
            if (!clientIp.isNullOrEmpty()) {
                WelderexRequestDns.getInstance().setPublicIp(clientIp)
            }
        }

        /**
         * Blocking request on requestClient that returns the whole response body, even for a
         * non-2xx code; in that case the body is also logged. It returns null for an empty url, a
         * missing body or any exception. The finally block logs the duration, status and length on
         * every path, including the early return.
         */
        private fun request(
            url: String?,
            cdata: String?,
            isEncrypt: Boolean,
            isPost: Boolean,
            headers: Headers? = null,
        ): ByteArray? {
            val startTime = System.currentTimeMillis()
            var dataLen = 0
            var response: Response? = null
            try {
                val headerType = headers?.get("Content-Type")
                if (url.isNullOrEmpty()) {
                    return null
                }
                // Same content-type and body rules as requestStream. The stream-marker header is
                // not added here.
                val contentType: String = if (isEncrypt && !cdata.isNullOrEmpty()) {
                    "application/octet-stream"
                } else if (!isPost) {
                    "application/x-www-form-urlencoded"
                } else if (headerType.isNullOrEmpty()) {
                    "application/json"
                } else {
                    headerType
                }
                val requestBody: RequestBody? = when (contentType) {
                    "application/x-www-form-urlencoded" -> "".toRequestBody(contentType.toMediaType())
                    "application/ssml+xml" -> (cdata ?: "").toRequestBody(contentType.toMediaType())
                    "application/json" -> (cdata ?: "").toRequestBody(contentType.toMediaType())
                    "application/octet-stream" ->
                        cdata?.toByteArray(Charsets.UTF_8)?.toRequestBody(contentType.toMediaType())
                    else -> null
                }
                val builder = Request.Builder().url(url)
                builder.addHeader("Content-Type", contentType)
                builder.addHeader("header_key_encrypt", if (isEncrypt) "1" else "0")
                if ((headers?.size ?: 0) > 0) {
                    for (name in headers!!.names()) {
                        if (name == "Content-Type") {
                            builder.removeHeader(name)
                        }
                        val value = headers[name]
                        if (value != null) {
                            builder.addHeader(name, value)
                        }
                    }
                }
                if (isPost) {
                    if (requestBody != null) {
                        builder.post(requestBody)
                    }
                } else {
                    builder.get()
                }
                val request = builder.build()
                val rsp = requestClient.newCall(request).execute()
                response = rsp
                updatePublicIp(rsp)
                WelderexLogApi.debug(
                    logTag,
                    "request() url=" + url + " response protocol=" + rsp.protocol +
                        " contentType=" + rsp.body?.contentType()
                )
                val bytes = rsp.body?.bytes()
                if (bytes != null) {
                    dataLen = bytes.size
                }
                if (!rsp.isSuccessful) {
                    // runCatching keeps a failure while building the error log from losing the
                    // bytes that are returned next.
                    runCatching {
                        WelderexLogApi.error(
                            logTag,
                            "requestNetData() url=" + url + " response=" + rsp.code + " data=" +
                                if (dataLen > 0) String(bytes!!, Charsets.UTF_8) else "null"
                        )
                    }
                }
                return bytes
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
                return null
            } finally {
                WelderexLogApi.uLog(
                    "[MT] request(" + (System.currentTimeMillis() - startTime) + ") url=" + url +
                        " response=" + response?.code + " dataLen=" + dataLen
                )
            }
        }

        /**
         * Always a POST with cdata as an octet-stream body. Nothing here encrypts cdata; isEncrypt
         * only sets header_key_encrypt. The result and logging follow request().
         */
        private fun requestBytes(url: String?, cdata: ByteArray, isEncrypt: Boolean): ByteArray? {
            val startTime = System.currentTimeMillis()
            var dataLen = 0
            var response: Response? = null
            try {
                if (url.isNullOrEmpty()) {
                    return null
                }
                @Suppress("DEPRECATION")
                val requestBody = RequestBody.create("application/octet-stream".toMediaType(), cdata)
                val builder = Request.Builder().url(url)
                builder.addHeader("Content-Type", "application/octet-stream")
                builder.addHeader("header_key_encrypt", if (isEncrypt) "1" else "0")
                builder.post(requestBody)
                val request = builder.build()
                val rsp = requestClient.newCall(request).execute()
                response = rsp
                updatePublicIp(rsp)
                WelderexLogApi.debug(
                    logTag,
                    "request() url=" + url + " response protocol=" + rsp.protocol +
                        " contentType=" + rsp.body?.contentType()
                )
                val bytes = rsp.body?.bytes()
                if (bytes != null) {
                    dataLen = bytes.size
                }
                if (!rsp.isSuccessful) {
                    runCatching {
                        WelderexLogApi.error(
                            logTag,
                            "requestNetData() url=" + url + " response=" + rsp.code + " data=" +
                                if (dataLen > 0) String(bytes!!, Charsets.UTF_8) else "null"
                        )
                    }
                }
                return bytes
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
                return null
            } finally {
                WelderexLogApi.uLog(
                    "request(" + (System.currentTimeMillis() - startTime) + ") url=" + url +
                        " response=" + response?.code + " dataLen=" + dataLen
                )
            }
        }

        /**
         * Downloads a whole file into memory on downloadClient, blocking. A non-2xx code or a
         * missing body throws into the catch, so the caller gets null. An empty url or an empty
         * isDsdJpeg body also gives null.
         */
        fun requestNetFile(url: String?, isDsdJpeg: Boolean = false, progress: ((Long, Long) -> Unit)?): ByteArray? {
            val startTime = System.currentTimeMillis()
            var rspLen = 0L
            var response: Response? = null
            try {
                if (!url.isNullOrEmpty()) {
                    // The header bytes=0- asks for the whole file, so the server may answer 206 as
                    // well as 200; both count as success.
                    val request = Request.Builder().url(url).header("Range", "bytes=0-").build()
                    val rsp = downloadClient.newCall(request).execute()
                    response = rsp
                    updatePublicIp(rsp)
                    WelderexLogApi.debug(
                        logTag,
                        "requestNetFile() url=" + url + " response protocol=" + rsp.protocol +
                            " contentType=" + rsp.body?.contentType()
                    )
                    if (!rsp.isSuccessful) {
                        throw IOException("requestNetFile() url=" + url + " code=" + rsp.code + " message=" + rsp.message)
                    }
                    val body = rsp.body ?: throw IOException("Response body is null")
                    if (!isDsdJpeg) {
                        // contentLength is -1 when the server sends no length, and that -1 is
                        // passed to progress as the total.
                        rspLen = body.contentLength()
                        val input = body.byteStream()
                        val output = ByteArrayOutputStream()
                        val buffer = ByteArray(8192)
                        var received = 0L
                        input.use {
                            output.use {
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read == -1) {
                                        break
                                    }
                                    output.write(buffer, 0, read)
                                    received += read.toLong()
                                    // Progress is reported once per read, and each read takes at
                                    // most 8192 bytes, so a 20000-byte file reports at least three
                                    // times.
                                    progress?.invoke(received, rspLen)
                                }
                            }
                        }
                        return output.toByteArray()
                    }
                    // The isDsdJpeg path reads the whole body through ProgressResponseBody, whose
                    // lambda forwards its two values to progress.
                    val bytes = ProgressResponseBody(body) { bytesRead: Long, contentLength: Long ->
                        progress?.invoke(bytesRead, contentLength)
                    }.bytes()
                    rspLen = bytes.size.toLong()
                    if (bytes.isNotEmpty()) {
                        // strip the 2-byte prefix and suffix around the image data
                        return bytes.copyOfRange(2, bytes.size - 2)
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            } finally {
                WelderexLogApi.uLog(
                    "requestNetFile(" + (System.currentTimeMillis() - startTime) + ")->" + url +
                        " isDsdJpeg=" + isDsdJpeg + " response=" + response?.code + " rsp len=" + rspLen
                )
            }
            return null
        }

        /**
         * Non-blocking variant: the call is enqueued on the dispatcher of downloadClient, and
         * downloadCallback runs on an OkHttp worker thread. Unlike requestNetFile, it passes the
         * body on for any status code. Null is passed only for a transport failure, a missing
         * body, or an exception while building the request; in the last case the callback runs on
         * the caller's thread.
         */
        fun requestNetFileAsync(
            url: String,
            isDsdJpeg: Boolean = false,
            downloadCallback: (String, ByteArray?) -> Unit,
        ) {
            try {
                val startTime = System.currentTimeMillis()
                val request = Request.Builder().url(url).header("Range", "bytes=0-").build()
                downloadClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        WelderexLogApi.error(logTag, "requestNetFile()->" + url + " onFailure() error=" + e.message)
                        downloadCallback.invoke(url, null)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        updatePublicIp(response)
                        val data = response.body?.bytes()
                        // The 2-byte trim applies only to a non-empty isDsdJpeg body; an empty
                        // body passes through as it is.
                        val result = if (isDsdJpeg && data != null && data.isNotEmpty()) {
                            data.copyOfRange(2, data.size - 2)
                        } else {
                            data
                        }
                        WelderexLogApi.uLog(
                            "requestNetFile(" + (System.currentTimeMillis() - startTime) + ")->" + url +
                                " isDsdJpeg=" + isDsdJpeg + " response=" + response.code +
                                " rsp len=" + (data?.size ?: 0)
                        )
                        downloadCallback.invoke(url, result)
                    }
                })
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
                WelderexLogApi.error(logTag, "requestNetFile()->" + url + " onFailure() error=" + e.message)
                downloadCallback.invoke(url, null)
            }
        }

        /**
         * Public entry point to requestStream. It logs the url and the full cdata at error level
         * first, then blocks the calling thread until the stream ends or fails.
         */
        fun streamRequestNetData(
            url: String,
            cdata: String,
            isEncrypt: Boolean,
            isPost: Boolean,
            headers: Headers? = null,
            onMessage: (ByteArray) -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            WelderexLogApi.error(logTag, "streamRequestNetData() url=$url \ncdata=$cdata")
            requestStream(url, cdata, isEncrypt, isPost, headers, onMessage, onError)
        }

        /**
         * Times, in milliseconds, a Range request on requestClient up to its response; the body is
         * closed without being read. A request started at 1000 ms and answered successfully at
         * 1250 ms returns 250. Every other outcome gives -1: an empty url, a non-2xx code or an
         * exception.
         */
        fun testNetSpeed(url: String?): Long {
            val startTime = System.currentTimeMillis()
            try {
                if (!url.isNullOrEmpty()) {
                    val request = Request.Builder().url(url).header("Range", "bytes=0-").build()
                    val response = requestClient.newCall(request).execute()
                    updatePublicIp(response)
                    WelderexLogApi.debug(
                        logTag,
                        "testNetSpeed() url=" + url + " response protocol=" + response.protocol +
                            " contentType=" + response.body?.contentType()
                    )
                    val body = response.body
                    if (body != null && response.isSuccessful) {
                        body.close()
                        return System.currentTimeMillis() - startTime
                    }
                    body?.close()
                    return -1L
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            }
            return -1L
        }

        /**
         * Downloads to filePath on downloadClient, blocking. A first Range request decides the
         * path. A non-2xx code only logs and returns. A 2xx code other than 206 writes the full
         * body. A 206 supplies the total size, and its body is closed before the ranges are
         * fetched. Every exception raised inside is caught and logged.
         */
        @Throws(RuntimeException::class, IOException::class)
        fun downloadLargeFile(url: String?, filePath: String?, progress: ((Long, Long) -> Unit)?) {
            var response: Response? = null
            try {
                if (!url.isNullOrEmpty()) {
                    val request = Request.Builder().url(url).header("Range", "bytes=0-").build()
                    val rsp = downloadClient.newCall(request).execute()
                    response = rsp
                    updatePublicIp(rsp)
                    WelderexLogApi.debug(
                        logTag,
                        "downloadLargeFile() url=" + url + " response protocol=" + rsp.protocol +
                            " contentType=" + rsp.body?.contentType()
                    )
                    if (!rsp.isSuccessful) {
                        WelderexLogApi.eLog(logTag + "->downloadLargeFile() url=" + url + " response=" + rsp)
                        return
                    }
                    val body = rsp.body ?: throw RuntimeException("Content length is unknown")
                    // A server that ignores Range answers 200 with the whole file: it replaces
                    // what is there.
                    if (rsp.code != 206) {
                        FileOutputStream(filePath!!).use { output -> body.byteStream().use { it.copyTo(output) } }
                        val length = File(filePath).length()
                        progress?.invoke(length, length)
                        return
                    }
                    // The file is fetched in threadCount ranges, one after another, each appended
                    // to it; a file that is already partly there is resumed from its end. For
                    // example, 8 cores and a 9000-byte body give 9 ranges of 1000 bytes.
                    val total = body.contentLength()
                    body.close()
                    // A case with a remainder: 4 cores give threadCount 5, and a 1003-byte total
                    // gives partSize 200. The ranges are 0-199 through 800-999 and then 1000-1002,
                    // six in all. partSize is at least 1, so a total smaller than threadCount
                    // still advances.
                    val partSize = maxOf(1L, total / threadCount)
                    val file = File(filePath!!)
                    // Resuming relies on the length of the existing file. A file already at or
                    // past total means no range is fetched, and an unknown length of -1 also skips
                    // the loop.
                    var start = if (file.exists()) file.length() else 0L
                    while (start < total) {
                        val end = minOf(start + partSize, total) - 1
                        // Ranges run one at a time on this thread. Progress reports the next start
                        // offset, which equals total after the last range.
                        RangeDownloader(downloadClient, url, start, end, filePath).run()
                        start = end + 1
                        progress?.invoke(start, total)
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            } finally {
                WelderexLogApi.uLog(
                    "requestNetFile()->" + url + " filePath=" + filePath + " response=" + response?.code +
                        " rsp len=" + 0
                )
            }
        }

        /**
         * Posts cdata as JSON on streamClient with a Bearer key, blocking, and reports results as
         * onMessage(done, text). response_mode is written into the caller's JSONObject before
         * sending, so that object is changed. A non-2xx code goes to onError and ends the call.
         */
        fun hdStreamRequest(
            url: String,
            apiKey: String,
            responseMode: AppRspMode,
            cdata: JSONObject,
            onMessage: (Boolean, String?) -> Unit,
            onError: (Throwable) -> Unit,
        ) {
            val startTime = System.currentTimeMillis()
            var dataLen = 0L
            var response: Response? = null
            try {
                cdata.put("response_mode", responseMode.value)
                val request = Request.Builder().url(url)
                    .header("Authorization", "Bearer $apiKey")
                    .header("Content-Type", "application/json")
                    .post(cdata.toString().toRequestBody("application/json".toMediaType()))
                    .build()
                val rsp = streamClient.newCall(request).execute()
                response = rsp
                WelderexLogApi.debug(
                    logTag,
                    "hdStreamRequest() url=" + url + " response protocol=" + rsp.protocol +
                        " contentType=" + rsp.body?.contentType() +
                        " body contentLength=" + rsp.body?.contentLength()
                )
                if (!rsp.isSuccessful) {
                    runCatching {
                        WelderexLogApi.error(
                            logTag,
                            "hdStreamRequest() url=" + url + " response=" + rsp.code + " message=" + rsp.message
                        )
                    }
                    onError.invoke(IOException("HTTP error " + rsp.code))
                    return
                }
                // Blocking mode: the result is read from data.outputs.result with code fences and
                // "json\n" removed, so "```json\n{\"a\":1}```" becomes {"a":1}. It is null when
                // data or outputs is missing, and empty when outputs has no result, because
                // optString then returns "".
                if (responseMode != AppRspMode.RESPONSE_MODE_STREAMING) {
                    val bytes = rsp.body?.bytes()
                    dataLen = (bytes?.size ?: 0).toLong()
                    if (bytes != null) {
                        var sdata: String? = null
                        val result: String? = try {
                            sdata = String(bytes, Charsets.UTF_8)
                            JSONObject(sdata).optJSONObject("data")
                                ?.optJSONObject("outputs")
                                ?.optString("result")
                                ?.replace("```", "")
                                ?.replace("json\n", "")
                        } catch (e: Exception) {
                            onError.invoke(IOException("Response Data error sdata=$sdata"))
                            null
                        }
                        onMessage.invoke(true, result)
                    }
                } else {
                    val source = rsp.body?.source()
                    if (source == null) {
                        WelderexLogApi.error(
                            logTag,
                            "hdStreamRequest() url=" + url + " response=" + rsp.code + " Empty response body"
                        )
                        onError.invoke(IOException("Empty response body"))
                        return
                    }
                    dataLen = rsp.body?.contentLength() ?: 0L
                    // server-sent events: only "data:" lines carrying a text_chunk are forwarded
                    while (!source.exhausted()) {
                        // readUtf8Line returns null only at the end of input, so continue just
                        // lets exhausted() end the loop.
                        val line = source.readUtf8Line() ?: continue
                        if (line.startsWith("data:")) {
                            val json = line.substringAfter("data:").trim()
                            // The text_chunk test is a plain substring check on the raw line. A
                            // malformed JSON line throws into the catch and ends the stream with
                            // onError.
                            if (json.contains("text_chunk")) {
                                val text = JSONObject(json).optJSONObject("data")?.optString("text")
                                if (!text.isNullOrEmpty()) {
                                    onMessage.invoke(false, text)
                                }
                            }
                        }
                    }
                    // Sent once after the last line to mark completion, with null text.
                    onMessage.invoke(true, null)
                }
            } catch (e: Exception) {
                onError.invoke(e)
            } finally {
                WelderexLogApi.uLog(
                    "hdStreamRequest(" + (System.currentTimeMillis() - startTime) + ") url=" + url +
                        " response=" + response?.code + " dataLen=" + dataLen
                )
            }
        }

        /**
         * Stops the dispatcher executors and evicts pooled connections for requestClient and
         * streamClient. Clients made with newBuilder share the dispatcher and connection pool of
         * the client they came from, so this affects every client here.
         */
        @Throws(IOException::class)
        fun shutdown() {
            requestClient.dispatcher.executorService.shutdown()
            requestClient.connectionPool.evictAll()
            requestClient.cache?.close()
            streamClient.dispatcher.executorService.shutdown()
            streamClient.connectionPool.evictAll()
            streamClient.cache?.close()
        }

        /**
         * Returns the raw bytes from request(), including the body of a non-2xx response. It logs
         * the url, cdata and result size at error level.
         */
        fun requestNetBuffer(
            url: String?,
            cdata: String?,
            isEncrypt: Boolean,
            isPost: Boolean,
            headers: Headers? = null,
        ): ByteArray? {
            val result = request(url, cdata, isEncrypt, isPost, headers)
            WelderexLogApi.error(
                logTag,
                "requestNetBuffer() url=" + url + " \ncdata=" + cdata + " \nresult size=" + result?.size
            )
            return result
        }

        /**
         * Same call as requestNetBuffer, with the bytes decoded as UTF-8; a null result stays
         * null.
         */
        fun requestNetData(
            url: String?,
            cdata: String,
            isEncrypt: Boolean,
            isPost: Boolean,
            headers: Headers? = null,
        ): String? {
            val bytes = request(url, cdata, isEncrypt, isPost, headers)
            val result = if (bytes == null) null else String(bytes, Charsets.UTF_8)
            WelderexLogApi.error(logTag, "requestNetData() url=$url \ncdata=$cdata \nresult=$result")
            return result
        }

        /**
         * Sends no cdata, so an encrypted call never takes the octet-stream branch. A POST then
         * goes out with an empty JSON body unless the caller's headers name another type.
         */
        @Deprecated(message = "Not Recommended!")
        fun requestNetData(url: String?, isEncrypt: Boolean, isPost: Boolean, headers: Headers? = null): String? {
            val bytes = request(url, null, isEncrypt, isPost, headers)
            val result = if (bytes == null) null else String(bytes, Charsets.UTF_8)
            WelderexLogApi.error(logTag, "requestNetData() url=$url \nresult=$result")
            return result
        }

        /**
         * Byte-payload version: always a POST through requestBytes, with the result decoded as
         * UTF-8.
         */
        fun requestNetData(url: String?, cdata: ByteArray, isEncrypt: Boolean): String? {
            val bytes = requestBytes(url, cdata, isEncrypt)
            val result = if (bytes == null) null else String(bytes, Charsets.UTF_8)
            WelderexLogApi.error(logTag, "requestNetData() url=$url \ncdata=$cdata \nresult=$result")
            return result
        }

        /**
         * Posts raw bytes on requestClient with explicit Content-Length and User-Agent headers,
         * and returns the response content type together with the bytes. It returns null for a
         * null url or cdata, a non-2xx code, an empty body or any exception.
         */
        fun requestNetDataV5(url: String?, cdata: ByteArray?): WelderexResponseInfo? {
            val startTime = System.currentTimeMillis()
            var rspLen = 0
            var response: Response? = null
            try {
                if (!url.isNullOrEmpty() && cdata != null) {
                    @Suppress("DEPRECATION")
                    val requestBody = RequestBody.create("application/octet-stream".toMediaType(), cdata)
                    val builder = Request.Builder().url(url)
                    builder.addHeader("Content-Type", "application/octet-stream")
                    builder.addHeader("Content-Length", cdata.size.toString())
                    builder.addHeader("User-Agent", "ASRCLIENT/1.0")
                    val request = builder.post(requestBody).build()
                    val rsp = requestClient.newCall(request).execute()
                    response = rsp
                    updatePublicIp(rsp)
                    WelderexLogApi.debug(
                        logTag,
                        "requestNetDataV5() url=" + url + " \nrequest->headers=" + request.headers +
                            " \nresponse->headers=" + rsp.headers + " protocol=" + rsp.protocol
                    )
                    val responseBody = rsp.body
                    val bytes = responseBody?.bytes()
                    rspLen = bytes?.size ?: 0
                    if (rspLen > 0 && rsp.isSuccessful) {
                        return WelderexResponseInfo(responseBody!!.contentType().toString(), bytes)
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            } finally {
                WelderexLogApi.uLog(
                    "requestNetDataV5(" + (System.currentTimeMillis() - startTime) + ") url=" + url +
                        " req len=" + cdata?.size + " response=" + response?.code + " rsp len=" + rspLen
                )
            }
            return null
        }

        /**
         * Same download rules as the in-memory requestNetFile, but the body is written to
         * filePath. The path is returned on success and null otherwise. Both arguments must be
         * non-empty.
         */
        fun requestNetFile(
            url: String?,
            filePath: String?,
            isDsdJpeg: Boolean = false,
            progress: ((Long, Long) -> Unit)?,
        ): String? {
            val startTime = System.currentTimeMillis()
            var rspLen = 0L
            var response: Response? = null
            try {
                if (url.isNullOrEmpty() || filePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("requestNetFile() failed url=$url filePath=$filePath")
                    return null
                }
                val request = Request.Builder().url(url).header("Range", "bytes=0-").build()
                val rsp = downloadClient.newCall(request).execute()
                response = rsp
                updatePublicIp(rsp)
                WelderexLogApi.debug(
                    logTag,
                    "requestNetFile() url=" + url + " response protocol=" + rsp.protocol +
                        " contentType=" + rsp.body?.contentType()
                )
                if (!rsp.isSuccessful) {
                    throw IOException("requestNetFile() url=" + url + " code=" + rsp.code + " message=" + rsp.message)
                }
                val body = rsp.body ?: throw IOException("Response body is null")
                if (!isDsdJpeg) {
                    rspLen = body.contentLength()
                    val input = body.byteStream()
                    val file = File(filePath)
                    // Any existing file is deleted, and missing parent folders are created, before
                    // writing begins, so the old content is never kept.
                    if (file.exists()) {
                        file.delete()
                    }
                    file.parentFile?.mkdirs()
                    var received = 0L
                    val buffer = ByteArray(8192)
                    input.use {
                        FileOutputStream(file).use { output ->
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) {
                                    break
                                }
                                output.write(buffer, 0, read)
                                received += read
                                progress?.invoke(received, rspLen)
                            }
                        }
                    }
                    return filePath
                }
                val bytes = ProgressResponseBody(body) { bytesRead: Long, contentLength: Long ->
                    progress?.invoke(bytesRead, contentLength)
                }.bytes()
                // For isDsdJpeg, the existing file is deleted only after a non-empty body has
                // arrived. The path is returned only when writeBytesToFile gives a non-null
                // result.
                val exists = NetworkUtils.fileExists(filePath)
                rspLen = bytes.size.toLong()
                if (bytes.isNotEmpty()) {
                    if (exists) {
                        NetworkUtils.deleteFileOrDir(filePath)
                    }
                    // strip the 2-byte prefix and suffix around the image data
                    if (NetworkUtils.writeBytesToFile(filePath, bytes.copyOfRange(2, bytes.size - 2)) != null) {
                        return filePath
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(logTag, e)
            } finally {
                WelderexLogApi.uLog(
                    "requestNetFile(" + (System.currentTimeMillis() - startTime) + ")->" + url +
                        " filePath=" + filePath + " isDsdJpeg=" + isDsdJpeg + " response=" + response?.code +
                        " rsp len=" + rspLen
                )
            }
            return null
        }

        /**
         * Returns the default 10-second client, the same instance that request() uses.
         */
        fun getHttpClient(): OkHttpClient = requestClient
    }
}
