package welderex.hub

import com.welderex.framework.base.AppDispatcherActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromotionsTest {
    private var notices = "[]"
    private val server = AppServers { _, _ ->
        """{"state":1,"notices":$notices,"spreading":[{"pkgname":"com.other.dict","spread_type":4}]}"""
    }

    @Before
    fun pointThePayServerAtTheLocalOne() {
        EventTracker2.getPreferences().edit().clear().commit()
        OperationAdDao.clearAll()
        server.start()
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
