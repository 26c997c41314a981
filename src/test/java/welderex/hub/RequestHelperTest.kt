/*
 * Tests RequestHelper's sealed request path and ApiRequestHelper's price resource loader against a
 * MockWebServer. The default dispatcher decrypts each request body with the app's package name and
 * the ts query parameter, puts the request's name field in place of NAME in answer, and encrypts
 * the reply with the same pair, so the client must seal and unseal with matching values. call
 * posts {"name":"ada"} to a path with ts=5 and returns the parsed bean or null.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import com.welderex.request.repo.AppNcNativeApi
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class RequestHelperTest {
    private val server = MockWebServer()
    /**
     * A getter, because the application only exists once the Robolectric runner has set up the
     * test.
     */
    private val apkId get() = RuntimeEnvironment.getApplication().packageName
    private var answer = ""

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val ts = request.requestUrl!!.queryParameter("ts")
                val name = JSONObject(String(AppNcNativeApi.decrypt(request.body.readByteArray(), apkId, ts)!!)).getString("name")
                val text = answer.replace("NAME", name)
                return MockResponse().setBody(Buffer().write(AppNcNativeApi.encrypt(text.toByteArray(), apkId, ts)!!))
            }
        }
    }

    @After
    fun stop() = server.shutdown()

    private fun call(path: String) = RequestHelper.requestServerData2(
        AppBaseRequestBean::class.java, JSONObject().put("name", "ada"), server.url("$path?ts=5").toString()
    )

    @Test
    fun theSealedAnswerIsReadIntoTheBean() {
        WelderexAppEnvApi.agreeWelderexProtocol()
        answer = """{"state":1,"msg":"hi NAME"}"""
        val bean = call("/bean")!!
        assertEquals(1, bean.state)
        assertEquals("hi ada", bean.msg)

        answer = "not json"
        // A reply that is not JSON yields null instead of throwing.
        assertNull(call("/bean"))
    }

    @Test
    fun noCallIsSentWithoutConsentOrPastTheApisLimit() {
        answer = """{"state":1}"""
        // A new user: this process keeps the preferences of earlier tests, an agreement too.
        FrameworkPrefDelegate.getPreferences().edit().clear().commit()
        // Without the agreement no request reaches the server.
        assertNull(call("/limited"))
        assertEquals(0, server.requestCount)

        WelderexAppEnvApi.agreeWelderexProtocol()
        // The limit is counted per path: 30 calls pass, the 31st is refused without a request, and
        // another path is unaffected.
        repeat(30) { assertNotNull(call("/limited")) }
        assertNull(call("/limited"))
        assertEquals(30, server.requestCount)
        assertNotNull(call("/other"))

        // Advancing the clock one minute lets /limited through again, so the limit's window lasts
        // no more than a minute.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        assertNotNull(call("/limited"))
    }

    @Test
    fun priceResourcesAreDownloadedOnceAndKeptByName() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/a.png") MockResponse().setBody("image-a") else MockResponse().setResponseCode(404)
        }
        val a = server.url("/a.png").toString()
        val b = server.url("/b.png").toString()
        // Entries take the form name####url, and pc has no url part; only /a.png exists on the
        // server, and /b.png gets a 404.
        val urls = Ref.ObjectRef<List<String>>().apply { element = listOf("pa####$a", "pb####$b", "pc") }
        ApiRequestHelper.Companion.PriceResourceLoader(urls).load(this)
        assertArrayEquals("image-a".toByteArray(), AppResourceCache.getBytes2("pa", a))
        assertNull(AppResourceCache.getBytes2("pb", b))
        // Two fetches, for a and b; pc makes no request.
        assertEquals(2, server.requestCount)

        // The second load fetches only b again, because a is already cached under its name, so the
        // third recorded request is /b.png.
        ApiRequestHelper.Companion.PriceResourceLoader(urls).load(this)
        assertEquals(3, server.requestCount)
        repeat(2) { server.takeRequest() }
        assertEquals("/b.png", server.takeRequest().path)
    }
}
