/*
 * Runs the app's socket client against a local mock server, using a subclass that supplies a
 * plain-text codec and records what the client hands back. The subclass collects command events
 * and heartbeat values in lists and releases a latch once the socket opens, so each test waits on
 * that latch before sending. The tests cover matching answers to requests by message id, timeouts
 * driven by Robolectric's paused clock, failing of pending requests on disconnect, splitting of
 * command groups, and reconnecting after 500 and 401 responses. The mock server is shut down after
 * every test.
 */
package welderex.hub

import com.welderex.request.pojo.WebSocketResult.RequestError
import com.welderex.request.pojo.WebSocketResult.RequestSuccess
import com.welderex.tools.AppSocketMessageInfo
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Drives the app's socket client through a test codec: a request is "id|payload", an answer
 * "id|hwr|payload", and a command message "cmd|k=v;k=v".
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class WebSocketClientTest {
    /**
     * Responses are handed out in the order they were enqueued, one per connection attempt.
     */
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * getWebSocketUri2 returns the given uri as the connect address, and getCheckKey supplies the
     * k1 that the first test later finds after ck= in the request path.
     */
    private inner class Client(private val uri: String) : BaseWebSocketClient() {
        // Counted down only after the base class has handled the open, so tests know the socket is
        // usable.
        val opened = CountDownLatch(1)
        val events = mutableListOf<Map<String, String?>>()
        val beats = mutableListOf<String>()
        private val ids = AtomicInteger()
        override fun getCheckKey() = "k1"
        override fun getErrorCode() = -408
        override fun dispatchCmdEvents(cmdEventHashMap: HashMap<String, String?>) {
            // Each dispatched map is copied so later changes by the caller cannot alter what was
            // recorded.
            events.add(HashMap(cmdEventHashMap))
        }
        override fun saveWebSocketUri(uri: String?) {}
        override fun handleHeartbeat(value: String) {
            beats.add(value)
        }
        // A frame cmd|a=1;b=2 yields its ;-separated pairs; any other frame id|hwr|payload yields
        // the id and a one-entry map from the middle field to the payload bytes.
        override fun decodeMessage(data: ByteArray): AppSocketMessageInfo? = AppSocketMessageInfo().apply {
            val parts = String(data).split("|")
            if (parts[0] == "cmd") {
                cmdMsgList = parts[1].split(";")
            } else {
                msgId = parts[0]
                nonCmdMsgHashMap = hashMapOf(parts[1] to parts[2].toByteArray())
            }
        }
        override fun encodeMessage(buffer: ByteArray) = AppSocketMessageInfo().apply {
            // Each outgoing buffer gets a fresh id m1, m2 and so on, sent as a prefix such as m1|,
            // which the server echoes so the answer can be matched to its request.
            msgId = "m" + ids.incrementAndGet()
            data = "$msgId|".toByteArray() + buffer
        }
        override fun getWebSocketUri2() = uri
        override fun onConnectFailed() {}
        override fun fetchWebSocketUri(): String? = null
        override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            opened.countDown()
        }
    }

    private fun serve(onMessage: (WebSocket, String) -> Unit) {
        // Each binary frame is decoded as UTF-8 and passed with its socket to the test's handler,
        // which can answer on that socket.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) = onMessage(webSocket, bytes.utf8())
        }))
    }

    @Test
    fun requestsAreAnsweredOrTimeOut() {
        serve { ws, text ->
            val (id, payload) = text.split("|")
            // Answers re:payload under the request's id, except for silent, which is never
            // answered so the request can time out.
            if (payload != "silent") ws.send("$id|hwr|re:$payload".encodeUtf8())
        }
        val client = Client(server.url("/ws?ck=").toString())
        client.startConnecting(false)
        assertTrue(client.opened.await(20, TimeUnit.SECONDS))
        assertTrue(client.isConnectingEnable())

        val answered = CountDownLatch(1)
        var answer: String? = null
        client.request("hi".toByteArray()) { ok: RequestSuccess<ByteArray>?, _: RequestError? ->
            answer = ok?.data?.let { String(it) }
            answered.countDown()
        }
        assertTrue(answered.await(20, TimeUnit.SECONDS))
        assertEquals("re:hi", answer)
        // The connect address has gained the check key after ck=.
        assertEquals("/ws?ck=k1", server.takeRequest().path)

        val failed = CountDownLatch(1)
        var code = 0
        client.request("silent".toByteArray()) { _, error ->
            code = error?.code ?: 0
            failed.countDown()
        }
        // The real sleep lets the request go out and its timeout be scheduled before the paused
        // clock jumps 16 s, past that timeout.
        Thread.sleep(300)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16))
        assertTrue(failed.await(20, TimeUnit.SECONDS))
        assertEquals(-408, code)

        var dropped = 0
        client.request("silent".toByteArray()) { _, error -> dropped = error?.code ?: 0 }
        // Disconnecting fails the still-pending request before the call returns, with the same
        // code as a timeout.
        client.disconnect(1000, null)
        assertEquals(-408, dropped)
    }

    @Test
    fun commandGroupsAndHeartbeatsAreDispatched() {
        // One frame carries a=1, 2=beat, an entry whose key is a newline, and b=2; only a and 2
        // are expected as an event and beat as a heartbeat, so the newline entry ends that group.
        serve { ws, _ -> ws.send("cmd|a=1;2=beat;\n=end;b=2".encodeUtf8()) }
        val client = Client(server.url("/ws?ck=").toString())
        client.startConnecting(false)
        assertTrue(client.opened.await(20, TimeUnit.SECONDS))
        // Any message makes the server send its single command frame.
        client.sendMessage("go".toByteArray())
        val deadline = System.currentTimeMillis() + 20000
        // Dispatch arrives asynchronously, so the list is polled until it is non-empty or 20 s
        // have passed.
        while (client.events.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(listOf(mapOf("a" to "1", "2" to "beat")), client.events)
        assertEquals(listOf("beat"), client.beats)
        client.disconnect(1000, null)
    }

    @Test
    fun aRefusedConnectionIsRetried() {
        // The first attempt gets a 500, so the open latch can fire only on a second attempt, hence
        // exactly two requests.
        server.enqueue(MockResponse().setResponseCode(500))
        serve { _, _ -> }
        val client = Client(server.url("/ws?ck=").toString())
        client.startConnecting(false)
        assertTrue(client.opened.await(20, TimeUnit.SECONDS))
        assertEquals(2, server.requestCount)
        client.disconnect(1000, null)
    }

    @Test
    fun anUnauthorizedConnectionIsRetriedWithGrowingIntervals() {
        // Three 401 answers are queued, yet only two attempts are expected within three real
        // seconds, so the third attempt must wait beyond that time.
        repeat(3) { server.enqueue(MockResponse().setResponseCode(401)) }
        val client = Client(server.url("/ws?ck=").toString())
        client.startConnecting(false)
        Thread.sleep(3000)
        assertEquals(2, server.requestCount)
    }
}
