package welderex.hub

import java.io.Closeable
import java.io.IOException
import java.util.zip.Inflater
import okio.Buffer as Buffer2
import okio.InflaterSource as InflatingSource

/** Decode deflated messages. */
internal class MessageInflater(
  private val noContextTakeover: Boolean
) : Closeable {
  private val buffer = Buffer2()
  /**
   * Raw deflate with no zlib header or checksum; the input has only the deflate stream, so a
   * header-expecting inflater would reject it.
   */
  private val inflater = Inflater(true)
  private val inflaterSource = InflatingSource(buffer, inflater)

  /** Decode deflated bytes in [input]. */
  @Throws(IOException::class)
  fun inflate(input: Buffer2) {
    // Each call must start with an empty staging buffer; leftover bytes from a previous message
    // would be inflated into this one.
    require(buffer.size == 0L)

    if (noContextTakeover) {
      inflater.reset() // Clear the inflater's state for a message with no context takeover.
    }


    buffer.writeAll(input)
    // Appends the four-byte tail 00 00 FF FF, the empty stored block that the sender strips, so
    // the inflater can flush all output for this message.
    buffer.writeInt(0x00ffff)

    // bytesRead is cumulative over the inflater's life, so the target is its current count plus
    // everything staged now.
    val totalBytesToRead = inflater.bytesRead + buffer.size

    // Reads until the inflater has consumed every staged byte, including the appended tail, or its
    // stream ends; inflated output is written back into input.
    do {
      if (inflaterSource.read(input, Long.MAX_VALUE) == -1L) {
        buffer.clear()
        inflater.reset()
        break
      }
    } while (inflater.bytesRead < totalBytesToRead)
  }

  @Throws(IOException::class)
  override fun close() {
    inflaterSource.close()
  }
}
