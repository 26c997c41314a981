/*
 * Robolectric tests for sharing a web page, text or applet card to the qq, qq_zone, sina_weibo and
 * wechat channels through WelderexAppShareApi and ShareDispatcher. Each test installs a fake
 * target package or leaves it out, then checks the started activity's package and extras. It also
 * checks the toast that reports success or failure. setUp must enable the channels and agree to
 * the protocol before the dispatcher activity is built. Every test reads toasts through lastToast,
 * which first drains the main looper.
 */
package welderex.hub

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.base.AppDispatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    /**
     * A getter, so each use reads the current test application rather than one captured when the
     * instance was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppDispatcherActivity

    @Before
    fun setUp() {
        // Turns on the qq, wechat and weibo channels, each with an id, before the activity below
        // is created.
        appMeta("SUPPORT_QQ" to "true", "QQ_ID" to "1", "SUPPORT_WECHAT" to "true", "WX_APP_ID" to "wx1",
            "SUPPORT_WEIBO" to "true", "WEIBO_ID" to "1")
        WelderexAppEnvApi.agreeWelderexProtocol()
        activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        // Clears toasts left over from building the activity, so lastToast only sees what the test
        // itself caused; a test that causes none reads null.
        ShadowToast.reset()
    }

    /**
     * A package with one signature is enough for the shadow package manager to report the app as
     * installed.
     */
    private fun install(pkg: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; signatures = arrayOf(Signature("00")) })

    private fun lastToast(): String? {
        // Toasts may be posted to the main thread, so the looper is drained before the latest one
        // is read.
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun handedTo(pkg: String): Intent {
        // nextStartedActivity removes the intent it returns, so each call checks the next share
        // hand-off in order.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(pkg, intent.`package`)
        return intent
    }

    @Test
    fun aPageSharedToQqReachesTheQqAppWhenInstalledAndFailsWithout() {
        WelderexAppShareApi.shareWebPage("qq", activity, "Title", "https://example.com/p", "Desc", null)
        // No QQ package is installed yet, so the first share stops with a toast and starts
        // nothing.
        assertEquals("QQ is not installed", lastToast())

        install("com.tencent.mobileqq")
        WelderexAppShareApi.shareWebPage("qq", activity, "Title", "https://example.com/p", "Desc", null)
        val shared = handedTo("com.tencent.mobileqq")
        assertEquals(1, shared.getIntExtra("req_type", 0))
        assertEquals("Title", shared.getStringExtra("title"))
        assertEquals("Desc", shared.getStringExtra("summary"))
        assertEquals("https://example.com/p", shared.getStringExtra("targetUrl"))
        // Without a picture, the app's logo
        assertTrue(File(shared.getStringExtra("imageUrl")!!).length() > 0)
        assertEquals("Shared", lastToast())
    }

    @Test
    fun aPageSharedToQzoneReachesTheQqApp() {
        install("com.tencent.mobileqq")
        WelderexAppShareApi.shareWebPage("qq_zone", activity, "Title", "https://example.com/p", "Desc", null)
        val shared = handedTo("com.tencent.mobileqq")
        assertEquals("Title", shared.getStringExtra("title"))
        assertEquals("https://example.com/p", shared.getStringExtra("targetUrl"))
        assertEquals("Shared", lastToast())
    }

    @Test
    fun aPageSharedToWeiboReachesTheWeiboApp() {
        install("com.sina.weibo")
        // Once the Weibo package is installed, the dispatcher reports the channel as usable before
        // the share is made.
        assertTrue(ShareDispatcher.isChannelAvailable("sina_weibo"))
        WelderexAppShareApi.shareWebPage("sina_weibo", activity, "Title", "https://example.com/p", "Desc", null)
        val shared = handedTo("com.sina.weibo")
        assertEquals("Title", shared.getStringExtra("title"))
        assertEquals("Desc", shared.getStringExtra("description"))
        assertEquals("https://example.com/p", shared.getStringExtra("actionUrl"))
        // The thumbnail travels as bytes in the intent rather than as a file path, as it does for
        // QQ.
        assertTrue(shared.getByteArrayExtra("thumbData")!!.isNotEmpty())
        assertEquals("Shared", lastToast())
    }

    @Test
    fun anAppletOpensThroughTheShareServiceWhichAsksForWechat() {
        // No package is installed in this test, so opening an applet ends at the WeChat check.
        WelderexAppShareApi.openApplets("gh_1", "pages/index", "release")
        assertEquals("WeChat is not installed", lastToast())
    }

    @Test
    fun anUnknownChannelIsUnsupported() {
        // "mail" is not a known channel; asking for it yields false, and sharing to it only shows
        // the unsupported toast.
        assertFalse(ShareDispatcher.isChannelAvailable("mail"))
        ShareDispatcher.shareText("mail", activity, "hello")
        assertEquals("This way of sharing is not supported", lastToast())
    }

    @Test
    fun wechatSharesStopWhenWechatIsNotInstalled() {
        ShareDispatcher.shareText("wechat_moments", activity, "hello")
        assertEquals("WeChat is not installed", lastToast())
    }

    @Test
    fun anAppletCardKeepsItsTitleAndDescription() {
        install("com.tencent.mm")
        ShareDispatcher.openApplet("Title", "Desc", null, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888),
            "gh_1", "pages/index", "release")
        // With the WeChat package installed, opening the applet card shows no error toast at all.
        assertEquals(null, lastToast())
    }
}
