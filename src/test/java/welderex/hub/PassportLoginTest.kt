/*
 * Drives the passport login paths against a local server whose replies each test scripts per API
 * path, then checks the JSON each request carried and the account state left behind. The server
 * lambda records the latest body sent to each API path in sent and answers from answers, falling
 * back to {"state":0} for any path a test did not script. Before each test the server starts and
 * the current account is quit, and after each test the server shuts down. Two tests build the
 * login activity and read the toast that ends the flow.
 */
package welderex.hub

import com.welderex.account.ui.WelderexOtherLoginActivity
import com.welderex.framework.api.WelderexAppAccountApi
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PassportLoginTest {
    /**
     * Keyed by API path, so a second request to the same path overwrites the first and assertions
     * see only the latest body.
     */
    private val sent = mutableMapOf<String, JSONObject>()
    /**
     * The server reads this map when a request arrives, so each test fills it before starting the
     * login.
     */
    private val answers = mutableMapOf<String, String>()
    private val server = AppServers { api, body -> sent[api] = body; answers[api] ?: """{"state":0}""" }

    @Before
    fun pointTheServersAtTheLocalOne() {
        server.start()
        // The account state outlives a single test, so it is quit here;
        // aFailedVerifyKeepsTheLoginUnsaved relies on nobody being logged in.
        WelderexAppAccountApi.quitCurrentAccount()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun aCodeLoginIsVerifiedSavedAndItsProfileSynced() {
        // Three scripted steps: autobind returns uid u9 and auth a9, verify accepts, and uc/ui
        // returns the profile. The assertions trace u9 into the verify request and a9 into the
        // profile request.
        answers["passport/autobind.php"] = """{"state":1,"user":{"uid":"u9","auth":"a9"}}"""
        answers["grant/verify.php"] = """{"state":1,"signstatus":1}"""
        answers["uc/ui.php"] = """{"state":1,"ui":{"nickname":"Ada","haspwd":"1"}}"""

        assertEquals(1, PassportApi.loginByAccount("13800000000", "1234", null, 0).state)

        assertEquals("13800000000", sent["passport/autobind.php"]!!.getString("mob"))
        assertEquals("1234", sent["passport/autobind.php"]!!.getString("vcode"))
        assertEquals("local", sent["passport/autobind.php"]!!.getString("cid"))
        assertEquals("u9", sent["grant/verify.php"]!!.getString("uid"))
        assertEquals("1", sent["grant/verify.php"]!!.getString("app"))
        assertEquals("a9", sent["uc/ui.php"]!!.getString("auth"))
        assertEquals("u9", WelderexAppAccountApi.currentLoginUserUid)
        assertEquals("Ada", WelderexAppAccountApi.loginUserInfo!!.nickname)
    }

    @Test
    fun aTokenLoginSendsTheOpenidAndTokenInTheirFields() {
        answers["passport/autobind.php"] = """{"state":1,"user":{"uid":"u8","auth":"a8"}}"""
        answers["grant/verify.php"] = """{"state":1}"""

        // The token login posts to the same autobind path as the code login, but fills openId,
        // aliflashtoken and an aliflashbind action instead of email or pwdcode fields.
        assertEquals(1, PassportApi.loginByToken(null, "OPENID9", "tokX", null).state)

        val login = sent["passport/autobind.php"]!!
        assertEquals("OPENID9", login.getString("openId"))
        assertEquals("tokX", login.getString("aliflashtoken"))
        assertEquals("aliflashbind", login.getString("action"))
        assertFalse(login.has("email") || login.has("pwdcode"))
        assertEquals("u8", WelderexAppAccountApi.currentLoginUserUid)
    }

    @Test
    fun aFailedVerifyKeepsTheLoginUnsaved() {
        answers["passport/autobind.php"] = """{"state":1,"user":{"uid":"u9","auth":"a9"}}"""
        // Autobind succeeds but verify answers state 3, which the login reports as state -17, and
        // the account is not saved.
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

        // The listener gets a token result with code 600000 and token t1, and that token must
        // reach passport/login.php as aliflashtoken.
        LoginHub.OneKeyTokenListener(activity, null, null, null).onTokenSuccess("""{"code":"600000","token":"t1"}""")

        // The login ends with its toast, posted to the main thread.
        val deadline = System.currentTimeMillis() + 20_000
        // Polls every 50 ms for up to 20 seconds. Idling the main looper between sleeps lets the
        // posted toast run, and the deadline stops a login that never finishes from blocking the
        // test forever.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        assertEquals("t1", sent["passport/login.php"]!!.getString("aliflashtoken"))
        assertEquals("u7", WelderexAppAccountApi.currentLoginUserUid)
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aQqSignInWithoutAnOpenidEndsOnItsFailure() {
        val activity = Robolectric.buildActivity(WelderexOtherLoginActivity::class.java).setup().get()

        // An empty JSONObject carries no openid, so the listener must end on the failure toast.
        LoginHub.QqLoginListener(activity, TencentApi.createInstance("1", activity, "p")!!).onComplete(JSONObject())

        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.qq_login_failed), ShadowToast.getTextOfLatestToast())
    }
}
