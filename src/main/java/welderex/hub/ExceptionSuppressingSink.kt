/*
 * Wraps a Sink so that an IOException from write, flush or close goes to onException instead of
 * propagating. After the first failure the sink counts itself closed: close and flush return at
 * once and write discards its bytes.
 */
package welderex.hub

import java.io.IOException
import okio.Buffer

open class ExceptionSuppressingSink(delegate: Sink, val onException: (IOException) -> Unit) :
    ForwardingSink(delegate) {
    private var closed = false

    override fun close() {
        if (closed) return
        try {
            super.close()
        } catch (e: IOException) {
            closed = true
            onException(e)
        }
    }

    override fun write(source: Buffer, byteCount: Long) {
        if (closed) {
            // Consumes the bytes so the caller's buffer drains as if they were written.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
        } catch (e: IOException) {
            closed = true
            onException(e)
        }
    }

    override fun flush() {
        if (closed) return
        try {
            super.flush()
        } catch (e: IOException) {
            closed = true
            onException(e)
        }
    }
}
