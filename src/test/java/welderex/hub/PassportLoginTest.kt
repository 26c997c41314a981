package welderex.hub

import android.os.Bundle
import com.welderex.account.ui.WelderexOtherLoginActivity
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.log.pojo.AppIpPriorityInfo
import com.welderex.request.repo.AppNcNativeApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class PassportLoginTest {
    private val server = MockWebServer()
    private val apkId get() = RuntimeEnvironment.getApplication().packageName
    private val sent = mutableMapOf<String, JSONObject>()
    private val answers = mutableMapOf<String, String>()

    @Before
    fun pointTheServersAtTheLocalOne() {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        info.metaData = (info.metaData ?: Bundle()).apply {
            putString("SERVER_SCHEME", "http")
            putString("CLIENT_ID", "c1")
        }
        EventTracker2.getPreferences().edit().putBoolean("protocol_agreed", true).commit()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val ts = request.requestUrl!!.queryParameter("ts")
                val api = request.getHeader("Host")!!.substringBefore('.') + request.requestUrl!!.encodedPath
                sent[api] = JSONObject(String(AppNcNativeApi.decrypt(request.body.readByteArray(), apkId, ts)!!))
                val answer = answers[api] ?: """{"state":0}"""
                return MockResponse().setBody(Buffer().write(AppNcNativeApi.encrypt(answer.toByteArray(), apkId, ts)!!))
            }
        }
        server.start()
        val ip = InetAddress.getByName(server.hostName).hostAddress
        IpPriorityDao.initIpPriorityData(listOf("passport", "grant", "uc").map {
            AppIpPriorityInfo(api = it, domain = server.hostName, host = "${server.hostName}:${server.port}", ip = ip, priority = 31)
        }, remote = true)
        WelderexAppAccountApi.quitCurrentAccount()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun aCodeLoginIsVerifiedSavedAndItsProfileSynced() {
        answers["passport/autobind.php"] = """{"state":1,"user":{"uid":"u9","auth":"a9"}}"""
        answers["grant/verify.php"] = """{"state":1,"signstatus":1}"""
        answers["uc/ui.php"] = """{"state":1,"ui":{"nickname":"Ada","haspwd":"1"}}"""

        assertEquals(1, PassportApi.loginByAccount("13800000000", "1234", null, 0).state)

        assertEquals("13800000000", sent["passport/autobind.php"]!!.getString("mob"))
        assertEquals("1234", sent["passport/autobind.php"]!!.getString("vcode"))
        assertEquals("c1", sent["passport/autobind.php"]!!.getString("cid"))
        assertEquals("u9", sent["grant/verify.php"]!!.getString("uid"))
        assertEquals("a9", sent["uc/ui.php"]!!.getString("auth"))
        assertEquals("u9", WelderexAppAccountApi.currentLoginUserUid)
        assertEquals("Ada", WelderexAppAccountApi.loginUserInfo!!.nickname)
    }

    @Test
    fun aFailedVerifyKeepsTheLoginUnsaved() {
        answers["passport/autobind.php"] = """{"state":1,"user":{"uid":"u9","auth":"a9"}}"""
        answers["grant/verify.php"] = """{"state":3}"""

        val bean = PassportApi.loginByAccount("13800000000", "1234", null, 0)

        assertEquals(-17, bean.state)
        assertFalse(AccountManager.isLoggedIn())
    }

    @Test
    fun aOneKeyTokenLogsTheUserIn() {
        answers["passport/login.php"] = """{"state":1,"user":{"uid":"u7","auth":"a7"}}"""
        answers["grant/verify.php"] = """{"state":1}"""
        val activity = Robolectric.buildActivity(WelderexOtherLoginActivity::class.java).setup().get()

        LoginHub.OneKeyTokenListener(activity, null, null, null).onTokenSuccess("""{"code":"600000","token":"t1"}""")

        val deadline = System.currentTimeMillis() + 20_000
        while (EventTracker2.getPreferences().getInt("0019", 0) != 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // The login broadcast waits for the main looper, and the toast is posted after it.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertEquals("t1", sent["passport/login.php"]!!.getString("aliflashtoken"))
        assertEquals("u7", WelderexAppAccountApi.currentLoginUserUid)
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
    }
}
