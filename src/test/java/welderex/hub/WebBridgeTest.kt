package welderex.hub

import android.os.Looper
import com.welderex.account.ui.WelderexOtherLoginActivity
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.web.view.WelderexWebView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The web pages' bridge, added to a WebView as its JavaScript interface and called as a page would. */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val answers = ArrayDeque<String>()
    private val server = AppServers { api, _ -> if (api == "log/dns.php") """{"state":0}""" else answers.removeFirst() }
    private lateinit var activity: AppDispatcherActivity
    private lateinit var webView: WelderexWebView

    @Before
    fun openAPage() {
        EventTracker2.getPreferences().edit().clear().commit()
        CacheStore.instance.clear()
        WelderexAppAccountApi.quitCurrentAccount()
        server.start()
        activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        webView = WelderexWebView(activity)
        activity.setContentView(webView)
    }

    @After
    fun stop() = server.shutdown()

    private fun <T : WebJsInterface> added(bridge: T): T {
        webView.addJavascriptInterface(bridge, "welderex")
        bridge.webView = webView
        return bridge
    }

    /** The last page function that the app called. */
    private fun lastCall(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    @Test
    fun aPageReadsBackWhatItStored() {
        val bridge = added(WebJsInterface(activity))

        bridge.setStorage("""{"data":{"book":"{\"id\":7}"}}""")
        bridge.getStorage("""{"data":["book"],"successCallback":"onStorage"}""")

        assertEquals("""javascript:onStorage({"book":"{\"id\":7}"});""", lastCall())
    }

    @Test
    fun theVipFlagIsOffWithoutAPurchase() {
        val bridge = added(WebJsInterface(activity))

        bridge.getStorage("""{"data":["isVip"],"successCallback":"onStorage"}""")

        assertEquals("""javascript:onStorage({"isVip":"0"});""", lastCall())
    }

    @Test
    fun aCourseEntryThatIsNoObjectIsNotStored() {
        val bridge = added(WebJsInterface(activity))

        bridge.setStorage("""{"data":{"kc_1":"x"}}""")

        assertNull(CacheStore.instance.getString("web", "kc_1"))
    }

    private fun campAnswer(listId: String) = """{"state":1,"list_id":"$listId","todaytimes":3,"todaymax":20}"""

    @Test
    fun choosingAnotherWordListStartsTodaysReviewsAgain() {
        val bridge = added(JsBridge(activity))
        answers += campAnswer("L1")
        answers += campAnswer("L2")

        bridge.interceptRequest("https://localhost/cms/recitewords.php?action=getstatus")
        bridge.interceptRequest("https://localhost/cms/recitewords.php?action=updatelistId&grade=3")

        assertEquals("""javascript:refreshHtml({"todaytimes":0,"todaymax":20});""", lastCall())
    }

    @Test
    fun choosingTheSameWordListKeepsTodaysReviews() {
        val bridge = added(JsBridge(activity))
        answers += campAnswer("L1")
        answers += campAnswer("L1")

        bridge.interceptRequest("https://localhost/cms/recitewords.php?action=getstatus")
        val body = bridge.interceptRequest("https://localhost/cms/recitewords.php?action=updatelistId&grade=3")!!

        assertEquals(campAnswer("L1"), String(body.readBytes()))
        assertNull(lastCall())
        assertEquals("3_20", com.welderex.framework.api.WelderexAppLearningApi.getUserCheckinCampProgress())
    }

    @Test
    fun aLoginAskedForWhileLoggedOutOpensTheLoginAndIsAnsweredOnce() {
        val bridge = added(JsBridge(activity))

        bridge.login("""{"successCallback":"onLogin"}""")
        assertEquals(WelderexOtherLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        bridge.flushPendingLogin()
        assertEquals("""javascript:onLogin({"isLogin":"1"});""", lastCall())
        webView.evaluateJavascript("mark", null)
        bridge.flushPendingLogin()

        assertEquals("mark", lastCall())
    }

    @Test
    fun aNoticePageGetsTheStoredPageDataAndTheApp() {
        val bridge = added(WelderexWebHubHandler(activity))
        CacheStore.instance.putString("web", "seen", "1", null)

        bridge.sendInitData("notice_data", JSONObject().put("nid", "n1"), null, null, null, "web")

        val data = JSONObject(lastCall()!!.removePrefix("javascript:loadInitData(").removeSuffix(");"))
        assertEquals("1", data.getJSONObject("localData").getString("seen"))
        assertEquals("local", data.getJSONObject("evnData").getString("cid"))
        assertEquals("n1", data.getJSONObject("serverData").getString("nid"))
    }
}
