package welderex.hub

import java.io.IOException

/**
 * All members except the constant are abstract; an implementation must provide each one.
 */
interface ExchangeCodec {
    companion object {
        const val b: Int = 100
    }
    fun connection(): mr1
    fun cancel()
    @Throws(IOException::class)
    fun a()
    @Throws(IOException::class)
    fun trailers(): pn0
    @Throws(IOException::class)
    fun reportedContentLength(response: ku1): Long
    @Throws(IOException::class)
    fun readResponseHeaders(expectContinue: Boolean): ku1.a?
    @Throws(IOException::class)
    fun f(response: ku1): t22
    @Throws(IOException::class)
    fun e()
    @Throws(IOException::class)
    fun createRequestBody(request: Request, contentLength: Long): Sink
    @Throws(IOException::class)
    fun writeRequestHeaders(request: Request)
}
