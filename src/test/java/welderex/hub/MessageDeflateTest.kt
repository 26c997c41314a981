/*
 * Checks the message deflate pair on the plain JVM. Text round-trips through MessageDeflater and
 * MessageInflater with context takeover kept. The inflater must also read a raw stream that
 * java.util.zip's Deflater ended with a final block.
 */
package welderex.hub

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.zip.Deflater

class MessageDeflateTest {

    @Test
    fun messagesDeflateAndInflateBothWays() {
        // Both sides keep context, so they must see the messages in the same order.
        val deflater = MessageDeflater(noContextTakeover = false)
        val inflater = MessageInflater(noContextTakeover = false)
        for (text in listOf("hello hello hello hello", "hello again, hello again")) {
            val buffer = Buffer().writeUtf8(text)
            deflater.writeMessage(buffer)
            val deflated = buffer.snapshot()
            // The repeated ASCII text must come out shorter than its length in bytes.
            assertTrue(deflated.size < text.length)
            // The empty block that ends a flush is stripped before sending.
            assertTrue(!deflated.endsWith(bytes))
            inflater.inflate(buffer)
            assertEquals(text, buffer.readUtf8())
        }
    }

    /**
     * The timeout fails the test if inflating never returns.
     */
    @Test(timeout = 10_000)
    fun aMessageWhoseDeflateStreamEndsInAFinalBlockInflates() {
        val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
        deflater.setInput("hello".toByteArray())
        deflater.finish()
        val out = ByteArray(64)
        val buffer = Buffer().write(out, 0, deflater.deflate(out))
        MessageInflater(noContextTakeover = false).inflate(buffer)
        assertEquals("hello", buffer.readUtf8())
    }
}
