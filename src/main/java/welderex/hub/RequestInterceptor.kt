package welderex.hub

import com.welderex.request.repo.AppNcNativeApi
import com.welderex.request.repo.AppRequestNativeApi
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer

/**
 * Seals the body of a request marked "header_key_encrypt: 1" and opens its answer, keyed by the
 * request's "ts" parameter. A streamed answer ("header_key_is_stream: 1") is opened block by
 * block by its reader instead.
 */
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only the exact value "1" applies; any other request and its answer pass through
        // untouched.
        if (request.header("header_key_encrypt") != "1") {
            return chain.proceed(request)
        }
        val apkId = AppRequestNativeApi.getApkId()
        val ts = request.url.queryParameter("ts")
        val body = request.body
        // A missing or empty body is sent as it is, but its answer is still opened.
        val sealed = if (body == null || body.contentLength() == 0L) request else {
            val plain = Buffer().also { body.writeTo(it) }.readByteArray()
            // When encrypt returns null, the plain bytes are sent instead.
            val data = AppNcNativeApi.encrypt(plain, apkId, ts) ?: plain
            // The method and content type are kept; only the body bytes change.
            request.newBuilder().method(request.method, data.toRequestBody(body.contentType())).build()
        }
        val response = chain.proceed(sealed)
        val responseBody = response.body
        // Streamed, failed or bodiless answers are returned unopened.
        if (request.header("header_key_is_stream") == "1" || !response.isSuccessful || responseBody == null) {
            return response
        }
        // Reads the whole answer into memory, which consumes the original body.
        val bytes = responseBody.bytes()
        // When decrypt returns null, the raw bytes are passed on; ts is null when the URL has no
        // "ts" parameter.
        val opened = AppNcNativeApi.decrypt(bytes, apkId, ts) ?: bytes
        return response.newBuilder().body(opened.toResponseBody(responseBody.contentType())).build()
    }
}
