/*
 * Declares a byte sink that takes data from okio Buffers and offers flushing, closing and a
 * Timeout; ExchangeCodec returns it for request bodies.
 */
package welderex.hub

import java.io.Closeable
import java.io.Flushable
import java.io.IOException
import okio.Buffer as pi
import okio.Timeout

interface Sink : Closeable, Flushable {

    @Throws(IOException::class)
    fun write(source: pi, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    /** Returns the timeout for this sink.  */
    fun timeout(): Timeout
    @Throws(IOException::class)
    override fun close()
}
