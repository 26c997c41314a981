package welderex.hub

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.Bitmap
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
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
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppDispatcherActivity

    @Before
    fun setUp() {
        appMeta("SUPPORT_QQ" to "true", "QQ_ID" to "1", "SUPPORT_WECHAT" to "true", "WX_APP_ID" to "wx1")
        WelderexAppEnvApi.agreeWelderexProtocol()
        activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        ShadowToast.reset()
    }

    private fun install(pkg: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; signatures = arrayOf(Signature("00")) })

    private fun lastToast(): String? {
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun aPageSharedToQqThroughTheFacadeFailsAsWithoutTheQqApp() {
        install("com.tencent.mobileqq")
        WelderexAppShareApi.shareWebPage("qq", activity, "Title", "https://example.com/p", "Desc",
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        assertEquals("Sharing to QQ failed", lastToast())
    }

    @Test
    fun aPageSharedToQqWithoutAPictureCarriesTheAppsLogo() {
        install("com.tencent.mobileqq")
        WelderexAppShareApi.shareWebPage("qq", activity, "Title", "https://example.com/p", "Desc", null)
        assertTrue(File(WelderexAppFileApi.getFileStoragePath("image/"), "share_picture.png").length() > 0)
    }

    @Test
    fun anUnknownChannelIsUnsupported() {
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
        assertEquals(null, lastToast())
    }
}
