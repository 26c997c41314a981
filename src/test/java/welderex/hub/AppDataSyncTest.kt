package welderex.hub

import android.os.Bundle
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.log.pojo.AppIpPriorityInfo
import com.welderex.request.repo.AppNcNativeApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class AppDataSyncTest {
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
        IpPriorityDao.initIpPriorityData(listOf("datacenter", "log").map {
            AppIpPriorityInfo(api = it, domain = server.hostName, host = "${server.hostName}:${server.port}", ip = ip, priority = 31)
        }, remote = true)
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
        val training = SyncKeyHelper.hashKey("training")
        answers["datacenter/sync.php"] = """{"state":1,"sdata":{"$training":{"_ver":"5|9"}}}"""

        WelderexAppRequestApi.appDataSync()

        val body = sent["datacenter/sync.php"]!!
        assertEquals("mixsync", body.getString("action"))
        val records = body.getJSONObject("cdata").getJSONObject(training)
        val checkIn = records.keys().asSequence().single { it.startsWith("2_") }
        assertEquals("9", SyncVersionStore.queryVersion("u9", training))
        assertFalse(LearningRecordManager.buildSyncData("u9", training).has(checkIn))
    }

    @Test
    fun statisticsGoUpWithTheRegistrationDateThatTheLoginKept() {
        EventTracker2.putValue("00682_u9", "1700000000")
        answers["log/statistic.php"] = """{"state":1}"""

        assertTrue(WelderexAppRequestApi.uploadAppStatisticData(JSONArray().put("app_40_5")))

        val body = sent["log/statistic.php"]!!
        assertEquals("app_40_5", body.getJSONArray("cdata").getString(0))
        assertEquals(WelderexAppEnvApi.getDateFormat(1700000000000, "yyyy-MM-dd"), body.getString("regtime"))
    }
}
