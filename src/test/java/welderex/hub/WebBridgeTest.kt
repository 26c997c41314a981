/*
 * Opens a web promotion's page through PromotionManager and then drives the page's JavaScript
 * bridge the way the page's script would. AppServers acts as the app's server. Requests go to it
 * either from the bridge or from the WebView client's request interception, and answers come from
 * a queue in request order. Each test starts from cleared preferences, a cleared cache and no
 * account, so stored values and login state do not carry over between tests. lastCall drains the
 * main looper and then returns the latest JavaScript the app evaluated in the WebView.
 */
package welderex.hub

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.welderex.account.ui.WelderexOtherLoginActivity
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.web.view.WelderexWebView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The web page screen that a web promotion opens, and its page's bridge (the WebView's JavaScript
 * interface `welderex`), called as the page's script would.
 */
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private val page = "https://localhost/camp/index.html"
    private val answers = ArrayDeque<String>()
    private val asked = ArrayList<Pair<String, JSONObject>>()
    /**
     * DNS log reports get a fixed success answer. Every other call is recorded with its body and
     * answered with the next queued string, so a test must queue one answer for each call it
     * expects.
     */
    private val server = AppServers { api, body -> if (api == "log/dns.php") """{"state":0}""" else { asked += api to body; answers.removeFirst() } }
    private lateinit var screen: ActivityController<out Activity>
    private lateinit var webView: WelderexWebView
    private lateinit var bridge: JsBridge

    @Before
    fun openAWebPromotion() {
        // Clearing preferences, the cache and the account before each test keeps stored values and
        // login state from leaking between tests.
        FrameworkPrefDelegate.getPreferences().edit().clear().commit()
        CacheStore.instance.clear()
        WelderexAppAccountApi.quitCurrentAccount()
        server.start()
        val launcher = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        val promotion = AppPromotionInfo().apply { data = """{"clickType":"1","url":"$page","title":"Camp","webNid":"n9"}""" }

        PromotionManager.handlePromotionClick(launcher, null, promotion)

        val started = shadowOf(launcher).nextStartedActivity
        // The promotion intent is resolved to find the activity class that hosts the page, and
        // that activity is then built with the same intent.
        val host = launcher.packageManager.resolveActivity(started, 0)!!.activityInfo.name
        screen = Robolectric.buildActivity(Class.forName(host).asSubclass(Activity::class.java), started).setup()
        // The screen's web view is the first child of its content view.
        webView = screen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WelderexWebView
        // The bridge is the object registered as the "welderex" JavaScript interface.
        bridge = shadowOf(webView).getJavascriptInterface("welderex") as JsBridge
    }

    @After
    fun stop() = server.shutdown()

    /** The last page function that the app called. */
    private fun lastCall(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    /** What the screen answers for a request of the page, as the WebView asks for it. */
    @Suppress("DEPRECATION")
    private fun pageRequest(url: String) = shadowOf(webView).webViewClient.shouldInterceptRequest(webView, url)

    @Test
    fun aWebPromotionOpensItsPageOnTheWebScreenWhichFreesItOnClose() {
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        assertEquals("Camp", screen.get().title)

        screen.destroy()

        assertTrue(shadowOf(webView).wasDestroyCalled())
    }

    @Test
    fun aPageReadsBackWhatItStored() {
        // The "book" value is a JSON string, and it comes back as a string, not as a nested
        // object.
        bridge.setStorage("""{"data":{"book":"{\"id\":7}","name":"Tom"}}""")
        bridge.getStorage("""{"data":["book","name"],"successCallback":"onStorage"}""")

        assertEquals("""javascript:onStorage({"book":"{\"id\":7}","name":"Tom"});""", lastCall())
    }

    @Test
    fun theVipFlagIsOffWithoutAPurchase() {
        // Without a purchase, isVip is reported as "0".
        bridge.getStorage("""{"data":["isVip"],"successCallback":"onStorage"}""")

        assertEquals("""javascript:onStorage({"isVip":"0"});""", lastCall())
    }

    @Test
    fun aCourseEntryThatIsNoObjectIsNotStored() {
        // The course entry holds a plain string rather than an object, so nothing is stored under
        // "web"/"kc_1".
        bridge.setStorage("""{"data":{"kc_1":"x"}}""")

        assertNull(CacheStore.instance.getString("web", "kc_1"))
    }

    @Test
    fun aPageGetsTheAppsEnvironment() {
        bridge.getEnvironmentVariable("""{"successCallback":"onEnv"}""")

        val env = JSONObject(lastCall()!!.removePrefix("javascript:onEnv(").removeSuffix(");"))
        // Under this test run the environment reports "local" as cid and "default" as chn.
        assertEquals("local", env.getString("cid"))
        assertEquals("default", env.getString("chn"))
    }

    @Test
    fun aPageRequestToTheAppsOriginIsAnsweredByTheAppsServerAndOthersLoadAsUsual() {
        answers += """{"state":1,"words":3}"""

        // A URL on the app's origin is answered by the app's server. The path becomes the API
        // name, "cms/notice.php", and the query parameters become body fields, so id=7 is sent as
        // "id":"7".
        val answer = pageRequest("https://localhost/cms/notice.php?id=7")!!

        assertEquals("""{"state":1,"words":3}""", String(answer.data.readBytes()))
        assertEquals("cms/notice.php", asked.single().first)
        assertEquals("7", asked.single().second.getString("id"))
        // A request to any other host returns null, so the WebView loads it normally.
        assertNull(pageRequest("https://cdn.example/camp.js"))
    }

    private fun campAnswer(listId: String) = """{"state":1,"list_id":"$listId","todaytimes":3,"todaymax":20}"""

    @Test
    fun choosingAnotherWordListStartsTodaysReviewsAgain() {
        answers += campAnswer("L1")
        answers += campAnswer("L2")

        pageRequest("https://localhost/cms/recitewords.php?action=getstatus")
        pageRequest("https://localhost/cms/recitewords.php?action=updatelistId&grade=3")

        // The request carries the promotion's webNid, "n9", as nid.
        assertEquals("n9", asked.last().second.getString("nid"))
        // The list id changed from L1 to L2, so the page is refreshed with today's reviews reset
        // to 0, keeping the maximum of 20.
        assertEquals("""javascript:refreshHtml({"todaytimes":0,"todaymax":20});""", lastCall())
    }

    @Test
    fun choosingTheSameWordListKeepsTodaysReviews() {
        answers += campAnswer("L1")
        answers += campAnswer("L1")

        pageRequest("https://localhost/cms/recitewords.php?action=getstatus")
        val body = pageRequest("https://localhost/cms/recitewords.php?action=updatelistId&grade=3")!!.data

        assertEquals(campAnswer("L1"), String(body.readBytes()))
        assertNull(lastCall())
        // With the same list id, the page is not refreshed; the progress is stored as today's
        // count and the maximum joined by "_", here 3 and 20.
        assertEquals("3_20", com.welderex.framework.api.WelderexAppLearningApi.getUserCheckinCampProgress())
    }

    @Test
    fun aLoginThePageAskedForIsAnsweredOnceWhenTheUserComesBackLoggedIn() {
        bridge.login("""{"successCallback":"onLogin"}""")
        assertEquals(WelderexOtherLoginActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
        screen.pause().resume()
        // Coming back still logged out calls nothing back.
        assertNull(lastCall())

        WelderexAppAccountApi.saveUserInfo(AppAccountInfo().apply { uid = "9"; auth = "a9" })
        screen.pause().resume()
        // After the account is saved, the next resume answers the pending login once.
        assertEquals("""javascript:onLogin({"isLogin":"1"});""", lastCall())
        // A marker script; if a later resume still evaluates "mark" last, no second login callback
        // was made.
        webView.evaluateJavascript("mark", null)
        screen.pause().resume()

        assertEquals("mark", lastCall())
    }

    @Test
    fun aPageAskingForTheLoginOpensIt() {
        bridge.requestLogin(null)

        assertEquals(WelderexOtherLoginActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNoticePageGetsTheStoredPageDataAndTheApp() {
        // A handler tied to the same screen and web view sends page data directly.
        val handler = WelderexWebHubHandler(screen.get() as AppDispatcherActivity).also { it.webView = webView }
        CacheStore.instance.putString("web", "seen", "1", null)

        // The initial data combines the cache's "web" entries, the app environment and the given
        // server data into one loadInitData call.
        handler.sendInitData("notice_data", JSONObject().put("nid", "n1"), null, null, null, "web")

        val data = JSONObject(lastCall()!!.removePrefix("javascript:loadInitData(").removeSuffix(");"))
        assertEquals("1", data.getJSONObject("localData").getString("seen"))
        assertEquals("local", data.getJSONObject("evnData").getString("cid"))
        assertEquals("n1", data.getJSONObject("serverData").getString("nid"))
    }
}
