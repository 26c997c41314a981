/*
 * Moves bytes between a FileChannel and an okio Buffer at explicit file positions, looping because
 * one channel transfer may move fewer bytes than requested.
 */
package welderex.hub

import okio.Buffer
import java.io.IOException
import java.nio.channels.FileChannel

@Suppress("BlockingMethodInNonBlockingContext")
class FileChannelTransfer(private val fileChannel: FileChannel) {

    @Throws(IOException::class)
    fun transferTo(position: Long, sink: Buffer, count: Long) {
        if (count < 0) throw IndexOutOfBoundsException()
        var pos = position
        var quantity = count
        while (quantity > 0) {
            // This positional transferTo does not move the channel's own position, so pos is
            // tracked here and advanced by the bytes actually moved.
            val transferred = fileChannel.transferTo(pos, quantity, sink)
            pos += transferred
            quantity -= transferred
        }
    }

    @Throws(IOException::class)
    fun transferFrom(position: Long, source: Buffer, count: Long) {
        // count may not exceed the bytes held in source, because the buffer cannot supply more
        // than that.
        if (count < 0 || count > source.size) throw IndexOutOfBoundsException()
        var pos = position
        var quantity = count
        while (quantity > 0) {
            val transferred = fileChannel.transferFrom(source, pos, quantity)
            pos += transferred
            quantity -= transferred
        }
    }
}
