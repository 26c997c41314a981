package welderex.hub

import android.os.Bundle
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.request.api.WelderexRequestDns
import com.welderex.request.repo.AppNcNativeApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/** Sets the app's manifest meta-data for a test. */
fun appMeta(vararg values: Pair<String, String>) {
    val app = RuntimeEnvironment.getApplication()
    val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
    // Merging into the existing Bundle keeps keys set earlier. A later value for the same key
    // replaces the earlier one.
    info.metaData = (info.metaData ?: Bundle()).apply { values.forEach { (k, v) -> putString(k, v) } }
}

/**
 * The app's servers for a test: a local server, reached over http with the user's consent, that
 * opens each sealed request and seals what [answer] gives for it (the request's api as
 * "<host's first label><path>", and its body).
 */
class AppServers(private val answer: (api: String, body: JSONObject) -> String) {
    private val server = MockWebServer()

    /** Starts the server and names it in the app's SERVER_ADDRESS setting; [meta] adds to the app's settings. */
    fun start(vararg meta: Pair<String, String>) {
        WelderexAppEnvApi.agreeWelderexProtocol()
        val apkId = RuntimeEnvironment.getApplication().packageName
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The same ts opens the request and seals the answer, so each response is sealed
                // for its own request.
                val ts = request.requestUrl!!.queryParameter("ts")
                // e.g. a Host of "user.example" with the path "/login" gives the api "user/login".
                val api = request.getHeader("Host")!!.substringBefore('.') + request.requestUrl!!.encodedPath
                val body = JSONObject(String(AppNcNativeApi.decrypt(request.body.readByteArray(), apkId, ts)!!))
                return MockResponse().setBody(Buffer().write(AppNcNativeApi.encrypt(answer(api, body).toByteArray(), apkId, ts)!!))
            }
        }
        server.start()
        // The numeric address needs no name lookup. Pairs in meta are put last, so they can
        // replace SERVER_SCHEME or SERVER_ADDRESS.
        appMeta("SERVER_SCHEME" to "http", "SERVER_ADDRESS" to "${InetAddress.getByName(server.hostName).hostAddress}:${server.port}", *meta)
        // The start seeded the table from the manifest before this setting: its seed takes the setting, as on a new install.
        IpPriorityDao.clearIpPriorityData()
        // Reloads the DNS data from the emptied table, so it seeds from the SERVER_ADDRESS set
        // above.
        WelderexRequestDns.instance.initLocalDnsData()
    }

    fun shutdown() = server.shutdown()
}
