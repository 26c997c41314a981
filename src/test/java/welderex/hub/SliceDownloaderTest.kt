/*
 * Runs SliceDownloader end to end against a MockWebServer. The server serves a JSON descriptor
 * that lists one slice, then the slice bytes. The test then waits for the status broadcasts and
 * checks that the file named in the final broadcast holds the original bytes. The descriptor's md5
 * and key fields are computed from the same data, so the downloader's checks can pass.
 */
package welderex.hub

import cn.telleto.android.digitize.downloadnew.OffLineCiku
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class SliceDownloaderTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * MD5 over the data followed by the salt bytes, as lower or upper hex from StringUtil; the
     * descriptor gives this value both as the package md5 and as the slice md5.
     */
    private fun saltedMd5(data: ByteArray): String =
        StringUtil.bytesToHex(MessageDigest.getInstance("MD5").apply { update(data); update("YOUR_MD5_SALT".toByteArray()) }.digest())

    @Test
    fun aSlicedPackageIsFetchedCheckedAndKept() {
        val data = "dictionary package bytes".toByteArray()
        // XOR of every byte taken as unsigned, printed as two hex digits; for example, bytes 0x41
        // and 0x42 give 0x03, so "03". The same value fills the package key and the slice crc.
        val key = "%02x".format(data.fold(0) { k, b -> k xor (b.toInt() and 0xff) })
        val md5 = saltedMd5(data)
        // Serves only the descriptor and the one slice under the server's "/slices/" base URL; any
        // other path, such as the zip URL, gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.path) {
                "/pkg.dsd" -> MockResponse().setBody(
                    """{"size":${data.size},"md5":"$md5","key":"$key","servers":[{"url":"${server.url("/slices/")}"}],""" +
                        """"slices":[{"name":"s1","crc":"$key","md5":"$md5","size":${data.size},"ppos":0,"pos":0}]}"""
                )
                "/slices/s1" -> MockResponse().setBody(okio.Buffer().write(data))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val ciku = OffLineCiku().apply {
            id = "d1"; package_name = "dict1.zip"; package_type = 0; extension = ""
            dsdUrl = server.url("/pkg.dsd").toString(); durl = server.url("/dict1.zip").toString()
        }

        // start2 returns before the download finishes, so the test polls the broadcasts below.
        SliceDownloader(ciku).start2()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        fun statuses() = app.broadcastIntents.filter { it.action == DownloadNotifier.ACTION }.map { it.getIntExtra("status", -1) }
        val deadline = System.currentTimeMillis() + 20_000
        // Polls every 50 ms for up to 20 seconds until a completion status shows up among the
        // broadcasts that carry the notifier action.
        while (SliceDownloader.MSG_COMPLETE !in statuses() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // With a single slice, exactly one progress broadcast is expected between start and
        // complete, in that order.
        assertEquals(listOf(SliceDownloader.MSG_START, SliceDownloader.MSG_PROGRESS, SliceDownloader.MSG_COMPLETE), statuses())
        val done = app.broadcastIntents.last { it.action == DownloadNotifier.ACTION }
        assertTrue(data.contentEquals(java.io.File(done.getStringExtra("path")!!).readBytes()))
    }
}
