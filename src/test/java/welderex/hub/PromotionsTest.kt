package welderex.hub

import android.os.Bundle
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.pojo.AppIpPriorityInfo
import com.welderex.request.repo.AppNcNativeApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class PromotionsTest {
    private val server = MockWebServer()
    private val apkId get() = RuntimeEnvironment.getApplication().packageName
    private var notices = "[]"

    @Before
    fun pointThePayServerAtTheLocalOne() {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        info.metaData = (info.metaData ?: Bundle()).apply {
            putString("SERVER_SCHEME", "http")
            putString("CLIENT_ID", "c1")
        }
        EventTracker2.getPreferences().edit().clear().putBoolean("protocol_agreed", true).commit()
        OperationAdDao.clearAll()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val ts = request.requestUrl!!.queryParameter("ts")
                val answer = """{"state":1,"notices":$notices,"spreading":[{"pkgname":"com.other.dict","spread_type":4}]}"""
                return MockResponse().setBody(Buffer().write(AppNcNativeApi.encrypt(answer.toByteArray(), apkId, ts)!!))
            }
        }
        server.start()
        val ip = InetAddress.getByName(server.hostName).hostAddress
        IpPriorityDao.initIpPriorityData(listOf(AppIpPriorityInfo(api = "pay", domain = server.hostName,
            host = "${server.hostName}:${server.port}", ip = ip, priority = 31)), remote = true)
    }

    @After
    fun stop() {
        server.shutdown()
    }

    private fun textNotice(nid: String, condition: String) =
        """{"nid":"$nid","type":8,"weight":1,"clickType":"3","grant":"g7","condition":{"advertText":"Sale","second_to":86400$condition}}"""

    @Test
    fun theServersNoticesAreStoredWithTheirClickDataAndTheRecommendedAppIsUnread() {
        notices = "[${textNotice("n1", "")}]"

        PromotionManager.requestPromotions2()

        val stored = PromotionStore.getPromotion("n1")!!
        assertEquals("Sale", stored.condition!!.advertText)
        assertEquals("3", stored.dataFlatMap()!!["clickType"])
        assertEquals(1, EventTracker2.getPreferences().getInt("0053_com.other.dict", 0))
    }

    @Test
    fun aPromotionAtItsClickLimitIsNoLongerShown() {
        notices = "[${textNotice("n2", ",\"click_limit\":1")}]"
        PromotionManager.requestPromotions2()
        assertEquals("n2", PromotionManager.getAppShowPromotion(8)?.nid)

        PromotionStore.save("n2")

        assertNull(PromotionManager.getAppShowPromotion(8))
    }

    @Test
    fun aPromotionForBuyersIsNotShownToAUserWithoutThePurchase() {
        notices = "[${textNotice("n3", ",\"bought\":[\"g7\"]")}]"
        PromotionManager.requestPromotions2()

        assertNull(PromotionManager.getAppShowPromotion(8))
    }

    @Test
    fun aPurchaseClickOpensThePurchasePageForItsGrant() {
        notices = "[${textNotice("n4", "")}]"
        PromotionManager.requestPromotions2()
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()

        PromotionManager.handlePromotionClick(activity, null, PromotionStore.getPromotion("n4"))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("action.dict.purchase", started.action)
        assertEquals("g7", started.getStringExtra("extra_key_grant"))
    }

    @Test
    fun aFirstPassedUpLimitedOfferIsCountedButNotGranted() {
        PromotionStore.add(com.welderex.framework.repo.db.pojo.AppPromotionInfo().apply { nid = "n5"; type = 10; data = """{"nid":"n5","type":10}""" })
        EventTracker2.putValue("0067412", "n5")

        RegisterLimitedOfferLambda.attach(false)

        assertEquals(1, EventTracker2.getPreferences().getInt("006740_n5", 0))
        assertEquals(-1, PromotionManager.getLimitedPurchaseStatus("n5"))
    }
}
