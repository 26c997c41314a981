/*
 * Checks NetRequestHelper and WelderexRequestDns against a local MockWebServer. AppNcNativeApi
 * seals and opens bodies with the package name and the request's ts value, so the server can open
 * what the app sent and seal its reply. The tests cover sealed and plain requests, whole and
 * resumed downloads, a stream of length-prefixed sealed blocks, and host lookup through ranked
 * IPs.
 */
package welderex.hub

import com.welderex.log.pojo.AppIpPriorityInfo
import com.welderex.request.api.WelderexRequestDns
import com.welderex.request.repo.AppNcNativeApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = MockWebServer()
    private val apkId get() = RuntimeEnvironment.getApplication().packageName
    /**
     * 1000 bytes repeating every 251, so a range taken from the wrong offset shows up as a
     * mismatch.
     */
    private val content = ByteArray(1000) { (it % 251).toByte() }

    @After
    fun stop() = server.shutdown()

    @Test
    fun encryptedRequestIsSealedAndItsAnswerOpened() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val ts = request.requestUrl!!.queryParameter("ts")
                val plain = String(AppNcNativeApi.decrypt(request.body.readByteArray(), apkId, ts)!!)
                return MockResponse().setBody(Buffer().write(AppNcNativeApi.encrypt("ok:$plain".toByteArray(), apkId, ts)!!))
            }
        }
        // The first true asks for sealing, marked by header "1"; ts=1700 in the URL is the value
        // both sides seal with.
        val answer = NetRequestHelper.requestNetData(server.url("/api?ts=1700").toString(), "hello", true, true)
        assertEquals("ok:hello", answer)
        assertEquals("1", server.takeRequest().getHeader("header_key_encrypt"))

        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("plain:" + request.body.readUtf8())
        }
        assertEquals("plain:hi", NetRequestHelper.requestNetData(server.url("/api").toString(), "hi", false, true))
    }

    @Test
    fun filesDownloadWholeOrByResumedRanges() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Range reads "bytes=from-to"; an empty end means the last byte, and the end is
                // inclusive, hence end + 1.
                val (from, to) = request.getHeader("Range")!!.removePrefix("bytes=").split("-")
                val end = if (to.isEmpty()) content.size - 1 else to.toInt()
                return MockResponse().setResponseCode(206)
                    .setBody(Buffer().write(content.copyOfRange(from.toInt(), end + 1)))
            }
        }
        var last = 0L
        assertArrayEquals(content, NetRequestHelper.requestNetFile(server.url("/f").toString()) { read, _ -> last = read })
        assertEquals(content.size.toLong(), last)

        val file = File(RuntimeEnvironment.getApplication().filesDir, "part.bin")
        // The file starts with the first 100 bytes, as a partial download would leave it.
        file.writeBytes(content.copyOfRange(0, 100))
        NetRequestHelper.downloadLargeFile(server.url("/f").toString(), file.path) { read, _ -> last = read }
        assertArrayEquals(content, file.readBytes())
        // The first recorded request is skipped; the next must ask from byte 0, and the one after
        // must resume at byte 100, the length already on disk.
        server.takeRequest()
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"))
        assertEquals("bytes=100", server.takeRequest().getHeader("Range")!!.substringBefore('-'))
    }

    @Test
    fun aServerThatIgnoresRangeGivesTheWholeFile() {
        // This server ignores Range and sends all 1000 bytes with status 200, so the file must end
        // as exactly the content, not the 100 bytes plus it.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(content))
        }
        val file = File(RuntimeEnvironment.getApplication().filesDir, "whole.bin")
        file.writeBytes(content.copyOfRange(0, 100))
        NetRequestHelper.downloadLargeFile(server.url("/f").toString(), file.path, null)
        assertArrayEquals(content, file.readBytes())
    }

    @Test
    fun streamedBlocksArriveOpenedAndInOrder() {
        fun frame(text: String): Buffer {
            val sealed = AppNcNativeApi.encrypt(text.toByteArray(), apkId, "9")!!
            // Each frame is the four characters "haid", a 2-byte big-endian length, then that many
            // bytes sealed with ts "9".
            return Buffer().writeUtf8("haid").writeShort(sealed.size).write(sealed)
        }
        // The trailing "nope!!" is not a frame, so after "one" and "two" the helper must report an
        // error.
        val body = Buffer().apply { writeAll(frame("one")); writeAll(frame("two")); writeUtf8("nope!!") }
        server.enqueue(MockResponse().setBody(body))
        val got = mutableListOf<String>()
        NetRequestHelper.streamRequestNetData(server.url("/chat?ts=9").toString(), "q", true, true,
            onMessage = { got.add(String(it)) }, onError = { got.add("error") })
        assertEquals(listOf("one", "two", "error"), got)
        val sent = server.takeRequest()
        assertEquals("1", sent.getHeader("header_key_is_stream"))
        // The stream request carries header "1", and its body is sealed rather than the plain "q".
        assertNotEquals("q", sent.body.readUtf8())
    }

    @Test
    fun hostsResolveThroughTheRankedIps() {
        IpPriorityDao.initIpPriorityData(
            listOf(
                AppIpPriorityInfo(api = "svc", domain = "example.test", ip = "127.0.0.2", priority = IpPriorityDao.LOW_PRIORITY),
                AppIpPriorityInfo(api = "svc", domain = "example.test", ip = "127.0.0.3", priority = IpPriorityDao.DEFAULT_PRIORITY),
            ), remote = true
        )
        val dns = WelderexRequestDns.getInstance()
        // "svc.example.test" matches api "svc" and domain "example.test"; the default-priority IP
        // comes before the low one.
        assertEquals(listOf(InetAddress.getByName("127.0.0.3"), InetAddress.getByName("127.0.0.2")), dns.lookup("svc.example.test"))
        // A host with no ranked IPs still resolves to its usual address.
        assertEquals(InetAddress.getByName("localhost"), dns.lookup("localhost").first())
    }
}
