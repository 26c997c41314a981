/*
 * Wraps a response body so that each read through its source adds the bytes read to a running
 * total. It then calls onProgress with that total and the wrapped body's content length.
 */
package welderex.hub

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * A response body that reports how many of its bytes have been read, and of how many.
 */
class ProgressResponseBody(
    private val body: ResponseBody,
    private val onProgress: (Long, Long) -> Unit
) : ResponseBody() {
    /**
     * Built lazily on the first source() call, so every later call gets this same wrapper and the
     * total is counted in one place.
     */
    private val source: BufferedSource by lazy {
        object : ForwardingSource(body.source()) {
            private var read = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                // End of stream (-1) or an empty read adds nothing and reports nothing.
                if (n > 0) {
                    read += n
                    // For example, after reading 8192 of 20000 bytes this reports (8192, 20000);
                    // the length is whatever the wrapped body reports.
                    onProgress(read, contentLength())
                }
                return n
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun source(): BufferedSource = source
}
