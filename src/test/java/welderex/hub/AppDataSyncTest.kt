/*
 * A local AppServers instance keeps the last body per api, so a later request to the same api
 * overwrites the earlier one, and it answers from answers or with {"state":0}. Before each test
 * the server starts and user u9 logs in; afterwards u9 signs out and the server shuts down. One
 * test checks that the login sync sends the check-in and stores the server's version; the other
 * checks that the statistics upload carries the registration date that was kept.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDataSyncTest {
    private val sent = mutableMapOf<String, JSONObject>()
    private val answers = mutableMapOf<String, String>()
    private val server = AppServers { api, body -> sent[api] = body; answers[api] ?: """{"state":0}""" }

    @Before
    fun pointTheServersAtTheLocalOne() {
        server.start()
        WelderexAppAccountApi.saveUserInfo(AppAccountInfo().apply { uid = "u9"; auth = "a9" })
    }

    @After
    fun stop() {
        WelderexAppAccountApi.quitCurrentAccount()
        server.shutdown()
    }

    @Test
    fun theLoginsSyncSendsTheCheckInAndTakesTheServersVersion() {
        LearningRecordManager.addCheckInRecord()
        // Data names go to the server hashed, so the key is hashed the same way here.
        val training = SyncKeyHelper.hashKey("training")
        // The server answers version "5|9" for the training data, and the part after the bar, 9,
        // is what gets stored.
        answers["datacenter/sync.php"] = """{"state":1,"sdata":{"$training":{"_ver":"5|9"}}}"""

        WelderexAppRequestApi.appDataSync()

        val body = sent["datacenter/sync.php"]!!
        assertEquals("mixsync", body.getString("action"))
        val records = body.getJSONObject("cdata").getJSONObject(training)
        // single requires exactly one check-in record, with a key starting 2_.
        val checkIn = records.keys().asSequence().single { it.startsWith("2_") }
        assertEquals("9", SyncVersionStore.queryVersion("u9", training))
        // The synced check-in is no longer in the data for the next sync.
        assertFalse(LearningRecordManager.buildSyncData("u9", training).has(checkIn))
    }

    @Test
    fun statisticsGoUpWithTheRegistrationDateThatTheLoginKept() {
        // The value is in seconds, and regtime is expected as its date in yyyy-MM-dd, formatted
        // from the same time in milliseconds.
        FrameworkPrefDelegate.putValue("00682_u9", "1700000000")
        answers["log/statistic.php"] = """{"state":1}"""

        assertTrue(WelderexAppRequestApi.uploadAppStatisticData(JSONArray().put("app_40_5")))

        val body = sent["log/statistic.php"]!!
        assertEquals("app_40_5", body.getJSONArray("cdata").getString(0))
        assertEquals(WelderexAppEnvApi.getDateFormat(1700000000000, "yyyy-MM-dd"), body.getString("regtime"))
    }
}
