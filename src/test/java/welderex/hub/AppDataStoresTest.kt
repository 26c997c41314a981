/*
 * Each test drives one of the app's stores directly on Robolectric's application: per-user
 * durations, a day's usage label built from synced page durations, the feedback counts, the log
 * table's upload, the price page cache, the empty holder and the upload throttle. Days are counted
 * in seconds, taken from WelderexAppEnvApi.zeroTime divided by 1000. An upload callback reports
 * success by returning true, and only a successful upload clears what was sent.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppFeedbackInfo
import com.welderex.framework.repo.network.pojo.AppPricePageBean
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class AppDataStoresTest {

    @Test
    fun todaysDurationIsReadBackAndClearedForTheUser() {
        // Writes add up under key 0 for today: 1500 plus 500 reads back as 2000.
        UserPrefsFacade.setLong(0, 1500)
        UserPrefsFacade.setLong(0, 500)
        val today = WelderexAppEnvApi.zeroTime / 1000
        assertEquals(2000, UserPrefsFacade.getLongOrDefault(0, today))
        UserPrefsFacade.clear()
        assertEquals(0, UserPrefsFacade.getLongOrDefault(0, today))
    }

    @Test
    fun theDaysUsageLabelSumsEveryKindOfTime() {
        // The start of yesterday in seconds: the start of today minus 86400.
        val yesterday = WelderexAppEnvApi.zeroTime / 1000 - 86400
        // Keys are day_kind, with value "3|1" for kind 1 and "4|1" for kind 2 on the same day.
        PageDurationDb.mergeSyncData(JSONObject(mapOf("_ver" to "1", "${yesterday}_1" to "3|1", "${yesterday}_2" to "4|1")), "0", "history")

        EventReporter.instance.recordAppUsage()

        // The label for yesterday sums both kinds: 3 plus 4 gives 7.
        assertEquals("7", LabelCache.getValue("$yesterday", "0"))
        var labels = JSONArray()
        // The callback keeps the batch and returns true, so the upload counts as done.
        LabelCache.uploadLabels(10) { labels = it; true }
        assertTrue(labels.toString(), labels.toString().contains("|app_40_7\""))

        // A day deleted for one kind of time keeps the other kinds' time.
        PageDurationDb.mergeSyncData(JSONObject(mapOf("_ver" to "2", "${yesterday}_2" to "|")), "0", "history")
        // Kind 1's stored 3 reads back as 3000.
        assertEquals(3000, PageDurationDb.getDurationOnDay("0", 1, yesterday))
    }

    @Test
    fun feedbackFallsBackToTheMessageCount() {
        FeedbackFacade.clear()
        FeedbackFacade.save(AppFeedbackInfo().apply { messageTime = "1"; messageType = "c"; messageContent = "hi" }, false)
        // Only the entry saved with true counts as pending here, while lastat comes from
        // messageTime 1.
        FeedbackFacade.save(AppFeedbackInfo().apply { messageTime = "1"; messageType = "c"; messageContent = "hi!" }, true)
        val cdata = JSONObject()
        MessageSyncFiller(false, null, null)(cdata)
        assertEquals(1L, cdata.getLong("lastat"))
        assertEquals(1, FeedbackFacade.getPendingCount())
        // saveAll with an empty list and true brings the pending count to 0.
        FeedbackFacade.saveAll(emptyList(), true)
        assertEquals(0, FeedbackFacade.getPendingCount())
    }

    @Test
    fun logsStayUntilTheirUploadSucceeds() {
        LogTableManager.addAppLog2(1700000000000, "E", "first\nline")
        var batch = ""
        // Returning false marks the upload as failed, so the log stays; the newline in the text
        // becomes four spaces, under a header line naming the cid and the first log time.
        LogTableManager.uploadAppLogs2(10, { batch = it; false }, { "c1" }, null)
        assertEquals("Mcid:c1\ttsb:1700000000000\nE0\tfirst    line\n", batch)
        // This upload succeeds, so the log is removed and the third call has nothing to send.
        LogTableManager.uploadAppLogs2(10, { true }, { "c1" }, null)
        batch = ""
        LogTableManager.uploadAppLogs2(10, { batch = it; true }, { "c1" }, null)
        assertEquals("", batch)
    }

    @Test
    fun cachedPricePagesListTheirResources() = runBlocking {
        val bean = AppPricePageBean().apply {
            state = 1
            page_feedback = mapOf("vip" to AppPricePageBean.AppPageResourceInfo().apply {
                html = "<p/>"; md5 = "m"; images = listOf("a.png")
            })
        }
        // The html is stored under the key vip with the name index.html.
        bean.writePricePageCache()
        assertEquals("<p/>", CacheStore.instance.getString("vip", "index.html"))
        val found = Ref.ObjectRef<MutableList<String>?>()
        listOf("vip", "none").collectResourceList(found)
        // A cached key is listed once per image as key####image; an uncached key adds nothing.
        assertEquals(listOf("vip####a.png"), found.element)
        // Only none has no cache entry.
        assertEquals(listOf("none"), CacheStore.instance.findMissingKeys("vip", listOf("vip", "none")))
    }

    @Test
    fun theEmptyHolderAnswersReads() {
        val map = EmptyDataHolder().map
        assertNull(map["a"])
        assertTrue(map.isEmpty())
    }

    @Test
    fun uploadsAreThrottledToOneInTenMinutes() {
        val context = RuntimeEnvironment.getApplication()
        // The last upload is put ten minutes in the past, so the first try passes and an immediate
        // second one is refused.
        UploadThrottle.lastUploadTime = -10 * 60
        assertTrue(UploadThrottle.tryUpload(context))
        assertFalse(UploadThrottle.tryUpload(context))
        // Advancing the clock by ten minutes lets the next try pass.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        assertTrue(UploadThrottle.tryUpload(context))
    }
}
