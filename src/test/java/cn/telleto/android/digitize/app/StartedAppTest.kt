/*
 * The started app's jobs run against a local AppServers instance, which records each request's api
 * and JSON body in a queue and answers from answers, or with {"state":0} for any api not listed
 * there. A test sets answers, triggers an app job, then reads the server's side through next. That
 * helper polls the queue and skips requests that do not match; once a poll gets nothing within 10
 * s the sequence ends, and first throws NoSuchElementException. The server is started before each
 * test and shut down after it.
 */
package cn.telleto.android.digitize.app

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.request.api.WelderexRequestDns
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
import org.robolectric.RuntimeEnvironment
import welderex.hub.AppServers
import welderex.hub.EventReporter
import welderex.hub.IpPriorityDao
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The started app's jobs, with no set-up beyond a local server that its SERVER_ADDRESS setting names. */
@RunWith(RobolectricTestRunner::class)
class StartedAppTest {
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A blocking queue, because requests arrive on the app's own threads while the test thread
     * waits in poll.
     */
    private val sent = LinkedBlockingQueue<Pair<String, JSONObject>>()
    /**
     * The server reads this on each request, so a test must assign it before triggering the job.
     */
    private var answers = mapOf<String, String>()
    private val server = AppServers { api, body -> sent.add(api to body); answers[api] ?: """{"state":0}""" }

    @Before
    fun startTheLocalServer() = server.start()

    @After
    fun stop() = server.shutdown()

    /** The body of the next request to [api] that [matches], as the server got it (within 10 s). */
    private fun next(api: String, matches: (JSONObject) -> Boolean = { true }): JSONObject =
        generateSequence { sent.poll(10, TimeUnit.SECONDS) }.first { it.first == api && matches(it.second) }.second

    @Test
    fun theLaunchersStartReachesTheLocalServerAndTakesItsIpData() {
        // A version "7" and one entry for the api cms, with host cms.example.
        answers = mapOf("log/dns.php" to """{"state":1,"ver":"7","data":[{"api":"cms","domain":"primary-host.example","host":"cms.example","ip":"127.0.0.1","priority":31}]}""")
        Robolectric.buildActivity(AppDispatcherActivity::class.java).setup()

        // No version is stored yet, so the first request sends an empty dnsVer.
        assertEquals("", next("log/dns.php").getString("dnsVer"))
        // The answer is stored asynchronously, so this waits up to 100 times 100 ms for version
        // "7".
        repeat(100) { if (WelderexRequestDns.instance.getDnsDataVer(app) != "7") Thread.sleep(100) }
        assertEquals("7", WelderexRequestDns.instance.getDnsDataVer(app))
        assertEquals("cms.example", IpPriorityDao.findHost("cms"))
        // The answer has no passport entry, so no host is found for it.
        assertNull(IpPriorityDao.findHost("passport"))
    }

    @Test
    fun requestsNameTheAppsTypeAndClient() {
        WelderexAppRequestApi.checkInCampRequestRegisterData()

        val body = next("cms/recitewords.php")
        // The body carries the app type and the client id that apply in this test environment.
        assertEquals(12200, body.getInt("atype"))
        assertEquals("local", body.getString("cid"))
    }

    @Test
    fun usageLabelsAreKeptAndUploaded() {
        answers = mapOf("log/statistic.php" to """{"state":1}""")

        EventReporter.instance.addLabel("app_06")
        EventReporter.instance.uploadAppLabels()

        // Waits for an upload whose cdata holds an entry ending in |app_06.
        next("log/statistic.php") { it.getJSONArray("cdata").toString().contains("|app_06\"") }
    }

    @Test
    fun aSignedOutUserIsNotSyncedAsTheLastOne() {
        // The account is saved and then signed out, so no user is logged in when the sync runs.
        WelderexAppAccountApi.saveUserInfo(AppAccountInfo().apply { uid = "u9"; auth = "a9" })
        WelderexAppAccountApi.quitCurrentAccount()

        WelderexAppRequestApi.appDataSync()

        // none looks only at requests that have reached the server by this point.
        assertTrue(sent.none { it.first == "datacenter/sync.php" })
    }

    @Test
    fun aPictureIsSavedOnANewInstall() {
        // A 4 by 4 bitmap is enough; the call reports success as true.
        assertTrue(WelderexAppUiApi.saveImageToGallery(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun theManifestDeclaresThePermissionsThatTheCodeAsksFor() {
        // The !! fails if no permissions are declared, and containsAll lets the manifest declare
        // more than these.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList()
        assertTrue(declared.containsAll(listOf(
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.REQUEST_INSTALL_PACKAGES,
        )))
    }
}
