/*
 * Checks BitmapHelper's QR encoding, sampled decoding and share-image layout, and the two image
 * loaders fetching from a local MockWebServer. PNGs are made on the JVM with ImageIO. await polls
 * a condition for up to 10 seconds and runs the main looper's queued work between checks, so
 * results posted there arrive. The server is shut down after each test.
 */
package welderex.hub

import android.graphics.Bitmap
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import cn.telleto.android.digitize.imagecache.AsyncImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import java.awt.image.BufferedImage

@RunWith(RobolectricTestRunner::class)
class ImagesTest {
    private val server = MockWebServer()
    /**
     * A getter, so each read gives the current test's application.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.shutdown()

    /**
     * An all-black RGB image of the given size, encoded as PNG bytes.
     */
    private fun png(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    private fun await(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // On timeout the loop just ends, leaving the caller's assertion to fail.
        while (!what() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aQrCodeBitmapReadsBackAsItsContent() {
        val bitmap = BitmapHelper.encodeQrCode("https://example.test/invite?c=42", 200, 200, 8)!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The ARGB pixels go through ZXing's luminance source and binarizer, and the decoded text
        // must equal what was encoded.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals("https://example.test/invite?c=42", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test
    fun aWideImageIsSampledByItsWidthAndHeightEach() {
        // 800 / 400 gives 2 and 200 / 50 gives 4; a width of 400 means the image was halved, not
        // cut to 200 as the height ratio alone would give.
        val bitmap = BitmapHelper.decodeSampledByteArray(png(800, 200), 400, 50)!!
        assertEquals(400, bitmap.width)
    }

    @Test
    fun aShareImageWithALogoKeepsRoomForTheLogoTheQrAndTheCode() {
        val qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        val code = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)
        val logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        val logoBand = DpConverter.dpToPx(context, 80F)
        assertEquals(240, BitmapHelper.composeShareImage(context, null, qr, code)!!.height)
        // Without a logo the height is the QR's 200 plus the code's 40; a logo adds a band of 80
        // dp turned into pixels.
        assertEquals(logoBand + 240, BitmapHelper.composeShareImage(context, logo, qr, code)!!.height)
    }

    @Test
    fun aFetchedImageIsReportedOnceAndAFailedOneAsFailed() {
        server.enqueue(MockResponse().setBody(Buffer().write(png(10, 10))))
        server.enqueue(MockResponse().setResponseCode(404))
        // A thread-safe list, since the loader may report from its own threads while the test
        // reads.
        val outcomes = CopyOnWriteArrayList<String>()
        val listener = object : AsyncImageLoader.ImageLoadListener {
            override fun onLoadSuccess(openFrom: String, url: String, filePath: String) { outcomes += "ok:" + File(filePath).exists() }
            override fun onLoadFailed(openFrom: String, url: String) { outcomes += "failed" }
        }
        AsyncImageLoader.getInstance().fetchImage("test", server.url("/a.png").toString(), null, listener)
        await { outcomes.size == 1 }
        AsyncImageLoader.getInstance().fetchImage("test", server.url("/b.png").toString(), null, listener)
        await { outcomes.size == 2 }
        // The extra 100 ms gives any second report for a fetch time to show up before the list is
        // compared.
        Thread.sleep(100)
        assertEquals(listOf("ok:true", "failed"), outcomes)
    }

    @Test
    fun anAsyncImageViewGetsItsPictureFromTheNetwork() {
        server.enqueue(MockResponse().setBody(Buffer().write(png(20, 10))))
        val view = AsyncImageView(context)
        view.imageUrl = server.url("/c.png").toString()
        view.decodeMode = AsyncImageLoader.MODE_SAMPLE
        AsyncImageLoader.getInstance().loadImageAsync(view)
        await { view.drawable != null }
        assertNotNull(view.drawable)
    }

    @Test
    fun theImageLoaderPutsAPictureFromTheNetworkIntoItsView() {
        server.enqueue(MockResponse().setBody(Buffer().write(png(20, 10))))
        val view = ImageView(context)
        // The layout size gives the loader a target matching the 20 by 10 picture.
        view.layoutParams = ViewGroup.LayoutParams(20, 10)
        ImageLoader.loadUrl(view, server.url("/d.png").toString(), 0)
        await { view.drawable != null }
        assertEquals(20, view.drawable?.intrinsicWidth)
    }
}
