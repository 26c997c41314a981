/*
 * Compresses one message per call with raw deflate and replaces the caller's buffer contents with
 * the result; the compression context carries over between messages unless noContextTakeover is
 * set.
 */
package welderex.hub

import java.io.Closeable
import java.util.zip.Deflater

import okio.Buffer
import okio.ByteString
import okio.DeflaterSink

internal class MessageDeflater(
  private val noContextTakeover: Boolean
) : Closeable {
  private val deflateBuffer = Buffer()
  private val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
  private val deflaterSink = DeflaterSink(deflateBuffer, deflater)

  fun writeMessage(buffer: Buffer) {
    // This holds because each call drains deflateBuffer into the caller's buffer before it
    // returns.
    require(deflateBuffer.size == 0L)

    if (noContextTakeover) {
      deflater.reset()
    }

    deflaterSink.write(buffer, buffer.size)
    deflaterSink.flush()

    // Drop the 4 trailing bytes when the output ends with the marker block, otherwise append a zero byte.
    if (deflateBuffer.endsWith(bytes)) {
      deflateBuffer.readAndWriteUnsafe().use { it.resizeBuffer(deflateBuffer.size - 4) }
    } else {
      deflateBuffer.writeByte(0x00)
    }
    // The write above consumed all of buffer, so it now holds only the compressed bytes.
    buffer.write(deflateBuffer, deflateBuffer.size)
  }

  private fun Buffer.endsWith(suffix: ByteString): Boolean {
    return rangeEquals(size - suffix.size, suffix)
  }

  override fun close() {
    deflaterSink.close()
  }
}
