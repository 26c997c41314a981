/*
 * Wraps another Sink and passes each timeout, write, flush and close call straight through to it,
 * so a subclass overrides only the calls it needs to intercept.
 */
package welderex.hub

import java.io.IOException
import okio.Buffer as Buffer2
import okio.Timeout

abstract class ForwardingSink(
    @get:JvmName("delegate")
    val delegate: Sink
) : Sink {
    override fun timeout(): Timeout = delegate.timeout()


    @Throws(IOException::class)
    override fun write(source: Buffer2, byteCount: Long) {
        delegate.write(source, byteCount)
    }

    @Throws(IOException::class)
    override fun flush() {
        delegate.flush()
    }

    @Throws(IOException::class)
    override fun close() {
        delegate.close()
    }

    /**
     * Shows the subclass name around the wrapped sink, for example GzipSink(inner).
     */
    override fun toString(): String = "${javaClass.simpleName}($delegate)"

    /**
     * Hidden from Kotlin callers, who get a compile error steering them to the delegate property.
     */
    @JvmName("-deprecated_delegate")
    @Deprecated("moved to val", ReplaceWith("delegate"), level = DeprecationLevel.ERROR)
    fun delegate(): Sink = delegate
}
