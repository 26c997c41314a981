/*
 * Exercises promotion fetching, storage, display and click handling against a local server that
 * answers every request with the same body: the notices array held in notices plus one recommended
 * app. Each test sets notices before calling requestPromotions2, which stores the notices it reads
 * in PromotionStore, and later calls read them from there. Before each test the preferences and
 * stored ads are cleared, so counts and the unread marker start from zero, and then the server
 * starts. Banner images come from a separate MockWebServer that each image test queues and shuts
 * down itself.
 */
package welderex.hub

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import cn.telleto.android.digitize.activity.ProductTradeActivity
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.operation.widget.AppAdDialogFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PromotionsTest {
    /**
     * JSON array text spliced verbatim into every reply; the default empty array leaves only the
     * recommended app.
     */
    private var notices = "[]"
    /**
     * The lambda ignores both the API path and the body, so every endpoint gets this reply.
     */
    private val server = AppServers { _, _ ->
        """{"state":1,"notices":$notices,"spreading":[{"pkgname":"com.other.dict","spread_type":4,"tips_url":"http://apps.test/dict"}]}"""
    }

    @Before
    fun pointThePayServerAtTheLocalOne() {
        // commit writes synchronously, so the cleared values are in place before the test reads
        // counters such as the recommended app's marker.
        FrameworkPrefDelegate.getPreferences().edit().clear().commit()
        OperationAdDao.clearAll()
        server.start()
    }

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Builds a type 8 notice with click type 3 and grant g7, shown for 86400 seconds. The
     * condition argument is pasted raw inside the condition object, so it must start with a comma,
     * as in ,"bought":["g7"].
     */
    private fun textNotice(nid: String, condition: String) =
        """{"nid":"$nid","type":8,"weight":1,"clickType":"3","grant":"g7","condition":{"advertText":"Sale","second_to":86400$condition}}"""

    @Test
    fun theServersNoticesAreStoredWithTheirClickDataAndTheRecommendedAppIsUnread() {
        notices = "[${textNotice("n1", "")}]"

        PromotionManager.requestPromotions2()

        val stored = PromotionStore.getPromotion("n1")!!
        assertEquals("Sale", stored.condition!!.advertText)
        // dataFlatMap exposes keys from the notice's top level (clickType) and from its condition
        // (second_to), and its numbers read back as strings.
        assertEquals("3", stored.dataFlatMap()!!["clickType"])
        assertEquals("86400", stored.dataFlatMap()!!["second_to"])
        // The recommended app is counted as 1 under its preference key after the fetch; opening it
        // from the list later raises it to 2.
        assertEquals(1, FrameworkPrefDelegate.getPreferences().getInt("0053_com.other.dict", 0))
    }

    @Test
    fun aBannerClickIsCountedAndTheBannerIsRefusedPastItsClickLimit() {
        val images = MockWebServer()
        images.enqueue(MockResponse().setBody("banner"))
        // click_limit 1 means a single counted click exhausts the banner.
        notices = """[{"nid":"n2","type":11,"weight":1,"banner_img":"${images.url("/n2.png")}","condition":{"second_to":86400,"click_limit":1}}]"""
        PromotionManager.requestPromotions2()
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        val banners = FrameLayout(activity)

        PromotionManager.showCouponBannerPromotions(activity, banners)
        (banners.getChildAt(0) as ViewGroup).getChildAt(0).performClick()

        assertEquals(1, PromotionStore.getCount("n2"))
        PromotionManager.showCouponBannerPromotions(activity, banners)
        // Once the limit is reached, showing again leaves the container empty.
        assertEquals(0, banners.childCount)
        images.shutdown()
    }

    @Test
    fun aPromotionForBuyersIsNotShownToAUserWithoutThePurchase() {
        notices = "[${textNotice("n3", ",\"bought\":[\"g7\"]")}]"
        PromotionManager.requestPromotions2()

        // Notice n3 requires grant g7 to have been bought; nothing is bought in this test, so no
        // type 8 promotion is returned.
        assertNull(PromotionManager.getAppShowPromotion(8))
    }

    @Test
    fun aPurchaseClickOpensThePurchasePageForItsGrant() {
        notices = "[${textNotice("n4", "")}]"
        PromotionManager.requestPromotions2()
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()

        // Click type 3 on n4 starts an intent with action action.dict.purchase carrying grant g7.
        // The last assertion checks that this action resolves to ProductTradeActivity.
        PromotionManager.handlePromotionClick(activity, null, PromotionStore.getPromotion("n4"))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals("action.dict.purchase", started.action)
        assertEquals("g7", started.getStringExtra("extra_key_grant"))
        assertEquals(ProductTradeActivity::class.java.name, activity.packageManager.resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name)
    }

    @Test
    fun aRecommendedAppOpenedFromTheListIsNoLongerUnread() {
        PromotionManager.requestPromotions2()
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        val apps = FrameLayout(activity).also { activity.setContentView(it) }

        PromotionManager.showAppBannerPromotions2(activity, null, null, apps)
        // The RecyclerView lays out its rows only after the main looper runs; without this idle
        // there may be no view holder at position 0.
        shadowOf(Looper.getMainLooper()).idle()
        (apps.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertEquals(2, FrameworkPrefDelegate.getPreferences().getInt("0053_com.other.dict", 0))
    }

    @Test
    fun aFirstPassedUpLimitedOfferIsCountedButNotGranted() {
        // Puts a type 10 notice straight into the store instead of fetching it, and sets a
        // preference value to n5 for the offer lambda to pick up.
        PromotionStore.add(com.welderex.framework.repo.db.pojo.AppPromotionInfo().apply { nid = "n5"; type = 10; data = """{"nid":"n5","type":10}""" })
        FrameworkPrefDelegate.putValue("0067412", "n5")

        // With false passed, the offer's counter for n5 reaches 1 but getLimitedPurchaseStatus
        // still returns -1.
        RegisterLimitedOfferLambda.attach(false)

        assertEquals(1, FrameworkPrefDelegate.getPreferences().getInt("006740_n5", 0))
        assertEquals(-1, PromotionManager.getLimitedPurchaseStatus("n5"))
    }

    @Test
    fun thePurchasePagesClosingPromotionPopsUpEachTimeAndATapOnItClosesIt() {
        val images = MockWebServer()
        images.enqueue(MockResponse().setBody("banner"))
        notices = """[{"nid":"n6","type":6,"weight":1,"banner_img":"${images.url("/n6.png")}","condition":{"second_to":86400}}]"""
        PromotionManager.requestPromotions2()
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()

        // Each show adds a dialog fragment and raises the rank of n6 by one, so two shows leave
        // two dialogs showing and a rank of 2.
        repeat(2) {
            PromotionManager.showPurchaseClosePromotion(activity)
            shadowOf(Looper.getMainLooper()).idle()
        }

        val shown = activity.supportFragmentManager.fragments.filterIsInstance<AppAdDialogFragment>()
        assertEquals(listOf(true, true), shown.map { it.dialog!!.isShowing })
        assertEquals(2, PromotionStore.getRank("n6"))
        // A tap on the view inside the first dialog's custom frame counts one click on n6 and
        // dismisses only that fragment, so the second one stays.
        shown[0].dialog!!.findViewById<FrameLayout>(androidx.appcompat.R.id.custom).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, PromotionStore.getCount("n6"))
        assertEquals(listOf(shown[1]), activity.supportFragmentManager.fragments.filterIsInstance<AppAdDialogFragment>())
        images.shutdown()
    }

    @Test
    fun aPromotionPageOpenedTwiceShowsEachTime() {
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()

        val pages = List(2) {
            // Each page is idled right after it is opened, so its dialog exists and shows before
            // the next one opens.
            PromotionManager.showPageDialog(activity, "about:blank")!!.also { shadowOf(Looper.getMainLooper()).idle() }
        }

        assertEquals(listOf(true, true), pages.map { it.dialog!!.isShowing })
    }

    @Test
    fun aDownloadedPackageGoesToTheInstallerThroughTheAppsFileProvider() {
        val app = RuntimeEnvironment.getApplication()
        val path = SpreadManager.getApkSavePath("http://apps.test/dict.apk")
        // Copies the built resource archive to the save path so that a real file exists for
        // installApk to hand over.
        File("target/resources.ap_").copyTo(File(path), overwrite = true)

        assertTrue(SpreadManager.installApk(path))

        val started = shadowOf(app).nextStartedActivity
        // The installer gets a content URI under the authority formed from the package name plus
        // .provider and the downloads path, not a file URI, and it carries read permission.
        assertEquals(Uri.parse("content://${app.packageName}.provider/downloads/${File(path).name}"), started.data)
        assertEquals("application/vnd.android.package-archive", started.type)
        assertTrue(started.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }
}
