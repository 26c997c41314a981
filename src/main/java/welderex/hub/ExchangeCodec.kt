/*
 * Declares what one HTTP exchange needs from a codec: writing request headers and a body sink,
 * reading response headers, the body source and trailers, and cancelling or reaching its
 * RealConnection.
 */
package welderex.hub

import okhttp3.Headers
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okio.Source
import java.io.IOException

interface ExchangeCodec {
    companion object {
        const val b: Int = 100
    }
    fun connection(): RealConnection
    fun cancel()
    @Throws(IOException::class)
    fun a()
    @Throws(IOException::class)
    fun trailers(): Headers
    @Throws(IOException::class)
    fun reportedContentLength(response: Response): Long
    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?
    @Throws(IOException::class)
    fun openResponseBodySource(response: Response): Source
    @Throws(IOException::class)
    fun e()
    /**
     * The returned Sink is this package's own interface, not okio's, so callers write okio Buffers
     * through it.
     */
    @Throws(IOException::class)
    fun createRequestBody(request: Request, contentLength: Long): Sink
    @Throws(IOException::class)
    fun writeRequestHeaders(request: Request)
}
