/*
 * Runs purchase, order and certificate flows against a local pay server, then checks the requests
 * sent and the authorization left behind. The server lambda appends every body to sent in order
 * and answers by API path first, then by the body's action field, else with {"state":0}, so tests
 * script answers under keys such as get and query. Each test starts with the channel meta set to
 * huawei and user 9 saved; afterwards order infos are cleared, the account is quit and the server
 * shuts down. pay runs an OrderPayAction for grant g1 with a given pay type, and cancelled lists
 * the order ids of cancel requests.
 */
package welderex.hub

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import cn.telleto.android.digitize.activity.ProductTradeActivity
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchaseFlowTest {
    /**
     * A thread-safe list, because requests can be recorded off the test thread while the test
     * polls cancelled().
     */
    private val sent = CopyOnWriteArrayList<JSONObject>()
    private val answers = mutableMapOf<String, String>()
    private val server = AppServers { api, body -> sent += body; answers[api] ?: answers[body.optString("action")] ?: """{"state":0}""" }
    /**
     * Built once per test instance; it hosts the pay actions, and pausing and resuming it drives
     * the checks that run on resume.
     */
    private val controller = Robolectric.buildActivity(AppBaseActivity::class.java).setup()
    private val activity get() = controller.get()
    /**
     * Shared by every pay action in a test; its order id is read and set through
     * PurchaseHub.getOrderId and setOrderId.
     */
    private val hub = PurchaseHub()

    @Before
    fun pointThePayServerAtTheLocalOne() {
        server.start("UMENG_CHANNEL" to "huawei")
        WelderexAppAccountApi.saveUserInfo(AppAccountInfo().apply { uid = "9"; auth = "a9" })
    }

    @After
    fun stop() {
        OrderCertHelper.clearOrderInfos()
        WelderexAppAccountApi.quitCurrentAccount()
        server.shutdown()
    }

    private fun pay(payType: String) =
        OrderPayAction("g1", payType, null, null, null, false, null, null, null, hub, activity).invoke()

    /**
     * Cancel requests are picked out by their action field, and their order_id values come back in
     * the order they were sent.
     */
    private fun cancelled() = sent.filter { it.optString("action") == "cancel" }.map { it.getString("order_id") }

    @Test
    fun anOrderPaidThroughAlipaysStandInIsNotGrantedAndIsCancelled() {
        // get returns order o1 with content to pay and query would confirm g1, yet the pay ends
        // with o1 cancelled and g1 not authorized.
        answers["get"] = """{"state":1,"order_id":"o1","data":{"content":"alipay-order-text"}}"""
        answers["query"] = """{"state":1,"orders":[{"grant":"g1","cert":"c1","order_id":"o1"}]}"""

        pay("alipay")

        // The first request sent is the order request, which carries the pay type in ctype.
        assertEquals("alipay", sent.first().getString("ctype"))
        assertFalse(WelderexAppAuthApi.isAuthorize("g1", false))
        assertEquals(listOf("o1"), cancelled())
    }

    @Test
    fun aPromotionsPurchaseClickShowsTheBundledTradeAndATapOrdersItsGrantWhichTheUnpaidPayCancels() {
        // The promotion fetch is answered by its path, pay/notice.php, while the order request is
        // answered by its action, get.
        answers["pay/notice.php"] = """{"state":1,"notices":[{"nid":"n4","type":8,"weight":1,"clickType":"3","grant":"g7","condition":{"advertText":"Sale","second_to":86400}}]}"""
        answers["get"] = """{"state":1,"order_id":"o6","data":{"content":"alipay-order-text"}}"""
        PromotionManager.requestPromotions2()
        PromotionManager.handlePromotionClick(activity, null, PromotionStore.getPromotion("n4"))
        // The trade page is built from the intent that the promotion click started.
        val trade = Robolectric.buildActivity(ProductTradeActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()

        assertEquals("VIP membership", trade.findViewById<TextView>(R.id.trade_title).text.toString())
        val payTypes = trade.findViewById<LinearLayout>(R.id.trade_pay_types)
        // Every child of the pay type row is a Button, one per offered pay type, in the order
        // listed.
        val buttons = (0 until payTypes.childCount).map { payTypes.getChildAt(it) as Button }
        assertEquals(listOf("Alipay", "WeChat Pay"), buttons.map { it.text.toString() })
        buttons[0].performClick()
        // The tap starts the order asynchronously; waiting up to 5 seconds for the first cancel
        // keeps the assertions below from racing it.
        val deadline = System.currentTimeMillis() + 5000
        while (cancelled().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // The order request is found by its grants array rather than by position, because other
        // requests were sent before it.
        val order = sent.first { it.has("grants") }
        assertEquals("g7", order.getJSONArray("grants").getString(0))
        assertEquals("alipay", order.getString("ctype"))
        assertEquals(listOf("o6"), cancelled())
    }

    @Test
    fun anOrderTheServerConfirmsIsStoredAndAuthorizes() {
        // State 4 without content: nothing to pay, the server is asked for the user's orders.
        answers["get"] = """{"state":4,"data":{"content":""}}"""
        answers["query"] = """{"state":1,"orders":[{"grant":"g1","cert":"c1","order_id":"o1"}]}"""

        pay("wxpay")

        // The query reply is stored, so g1 authorizes and its cert c1 can be found by grant, and
        // with nothing to pay no cancel is sent.
        assertTrue(WelderexAppAuthApi.isAuthorize("g1", false))
        assertEquals("c1", OrderCertHelper.findCert("g1"))
        assertTrue(cancelled().isEmpty())
    }

    @Test
    fun anExpiredOrderNoLongerAuthorizesWhileALiveOneDoes() {
        // Expiry is compared against the app's server time in seconds: g1 expires an hour after
        // now and g2 one second before it, both with ettl 3600.
        val now = WelderexAppEnvApi.servertime / 1000
        answers["get"] = """{"state":4,"data":{"content":""}}"""
        answers["query"] = """{"state":1,"orders":[{"grant":"g1","cert":"c1","order_id":"o1","ettl":3600,"expire":${now + 3600}},""" +
            """{"grant":"g2","cert":"c2","order_id":"o2","ettl":3600,"expire":${now - 1}}]}"""

        pay("wxpay")

        assertTrue(WelderexAppAuthApi.isAuthorize("g1", false))
        assertFalse(WelderexAppAuthApi.isAuthorize("g2", false))
    }

    /** The pay server's limited-time offer n8, its coupon cp1 on every option, reached its show time. */
    private fun startTheLimitedOffer() {
        // Offer n8 is type 10 with a 3600-second coupon expiry; the coupon reply applies cp1 to
        // every option.
        answers["pay/notice.php"] = """{"state":1,"notices":[{"nid":"n8","type":10,"weight":1,"condition":{"second_to":86400,"inapptime":"1","couponexpire":"3600"}}]}"""
        answers["pay/coupon.php"] = """{"state":1,"nid":"n8","appcoupon":"cp1","applyall":"1"}"""
        PromotionManager.requestPromotions2()
        // Promotions load in the background, so the helper waits up to 5 seconds for the generated
        // coupon; if it is still null, the caller's assertions fail.
        PromotionManager.loadPromotionsInBackground(true)
        val deadline = System.currentTimeMillis() + 5000
        while (PromotionManager.getGenCoupon() == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun anOrderDuringTheLimitedOfferCarriesItsCoupon() {
        appMeta("LIMITED_TIME_DISCOUNT" to "true")
        startTheLimitedOffer()

        pay("alipay")

        // During the offer the order request carries the coupon code and the offer's nid next to
        // its grants.
        val order = sent.first { it.has("grants") }
        assertEquals("cp1", order.getString("appcoupon"))
        assertEquals("n8", order.getString("nid"))
    }

    @Test
    fun theLimitedOffersViewCountsItsLeftTimeDown() {
        startTheLimitedOffer()

        val view = PromotionManager.showLimitedTimePurchaseView2(activity)!!
        val shown = view.text.toString()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The view counts down from the 3600-second coupon in hh:mm:ss, so it reads 01:00:00 or
        // 01:00:01 right after the start, or 00:59:5x if seconds passed while waiting. After one
        // real second and one second of looper time, the text must have changed.
        assertTrue(shown, shown.matches(Regex("01:00:0[01]|00:59:5\\d")))
        assertNotEquals(shown, view.text.toString())
    }

    @Test
    fun aFailedOrderRequestStoresNoOrderId() {
        // No get answer is scripted, so the order request receives {"state":0}, and the flow stops
        // with only that request sent and no order id kept.
        pay("alipay")

        assertNull(PurchaseHub.getOrderId(hub))
        assertEquals(listOf("get"), sent.map { it.getString("action") })
    }

    @Test
    fun aHuaweiPurchaseWithoutHmsIsCancelled() {
        // Order o2 is for product g1 with priceType 1; under the test runtime the HMS purchase
        // cannot proceed, so o2 is cancelled and g1 stays unauthorized.
        answers["get"] = """{"state":1,"order_id":"o2","data":{"content":"x","productId":"g1","priceType":1}}"""

        pay("huaweipay")

        assertEquals(listOf("o2"), cancelled())
        assertFalse(WelderexAppAuthApi.isAuthorize("g1", false))
    }

    @Test
    fun aGoodsOrderPaidThroughWeChatWithoutWeChatIsCancelled() {
        answers["get"] = """{"state":1,"order_id":"o3","data":{"content":"{\"appid\":\"wx1\"}"}}"""

        // The goods order sends quantity 2 in its first request, and the WeChat pay content cannot
        // be paid here, so o3 is cancelled.
        GoodsOrderPayAction("goods1", 2, "addr1", "wxpay", hub, activity).invoke()

        assertEquals(2, sent.first().getInt("quantity"))
        assertEquals(listOf("o3"), cancelled())
    }

    @Test
    fun anOwnedHuaweiProductOfTheSameModuleIsConfirmedAndThePurchasePageIsNotOpened() {
        answers["query"] = """{"state":1,"orders":[{"grant":"g1","cert":"c1","order_id":"o4"}]}"""
        val owned = """{"productId":"g1","purchaseState":0,"purchaseToken":"t1"}"""
        var opened = false
        // Of the two owned entries, only the one with purchaseState 0 is sent for confirmation;
        // the state 1 entry is dropped.
        val result = OwnedPurchasesResult().apply { inAppPurchaseDataList = listOf(owned, """{"productId":"g1","purchaseState":1}""") }

        // The trailing lambda opens the purchase page and must not run once the owned product is
        // confirmed.
        OwnedPurchasesCallback("g1", 1, null, hub, "o4", Iap.getIapClient(activity)) { opened = true }.onSuccess(result)

        // sent.single() also proves that exactly one request was made.
        assertEquals(owned, sent.single().getJSONArray("purchases").getString(0))
        assertEquals(1, sent.single().getJSONArray("purchases").length())
        assertTrue(WelderexAppAuthApi.isAuthorize("g1", false))
        assertFalse(opened)
    }

    @Test
    fun theHuaweiPurchaseIsCheckedWhenItsScreenResumes() {
        PurchaseHub.setOrderId(hub, "o5")
        // With order o5 set, the purchase intent's success sends nothing at once; the check waits
        // for the screen to resume.
        PurchaseIntentCallback(2, "g1", hub, activity, Iap.getIapClient(activity)).onSuccess(null)
        assertTrue(sent.isEmpty())

        controller.pause().resume()
        // Two resume cycles still produce a single cancel of o5.
        controller.pause().resume()

        assertEquals(listOf("o5"), cancelled())
    }

    @Test
    fun aStoredCertificateExpiresAfterFifteenDays() {
        // The database handles of an earlier test point at its files: user.db is opened anew.
        CertDao.close()
        CertDao.save("cert-1")
        assertFalse(CertDao.findByUid("9").expired)

        val sixteenDays = 16L * 24 * 60 * 60 * 1000
        // Back-dates cert_time by 16 days, past the 15-day limit, so the next read reports the
        // cert as expired.
        CertDao.getDatabase().execSQL("update user_cert_info set cert_time=? where uid=?", arrayOf<Any>(System.currentTimeMillis() - sixteenDays, "9"))
        val cert = CertDao.findByUid("9")
        assertEquals("cert-1", cert.cert)
        assertTrue(cert.expired)
        // Removes the cert so that later tests find none stored.
        CertDao.deleteAll()
    }

    @Test
    fun theCachedTradeConfigDropsGooglePlayOutsideTheGlChannel() {
        val file = File(DbPathUtil.getDataPath() + "trade.json")
        // The cached config lists a googleplay pay type; with the channel set to huawei it is
        // dropped, leaving only alipay.
        file.writeText("""{"content":{"title":"VIP","needlogin":true,"paytypes":[{"ctype":"googleplay"},{"ctype":"alipay","paytype":"Alipay"}]}}""")

        val config = TradeConfigLoader.loadTradeConfig()
        file.delete()

        assertEquals("VIP", config.title)
        assertTrue(config.needLogin)
        assertEquals(listOf("alipay"), config.payTypes!!.map { it.ctype })
        // Fields missing from the file read back as an empty banner list and a null ctypes.
        assertTrue(config.banners!!.isEmpty())
        assertNull(config.ctypes)
    }
}
