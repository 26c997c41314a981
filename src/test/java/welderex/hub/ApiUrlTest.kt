/*
 * The settings set before each test come back in the request params, and user u7's session is
 * ended after each test. addCommonParams must fill grant, version, channel, type, platform and
 * membership status, with the status changing once u7 has an order for the membership grant.
 * Orders saved through OrderInfoDao decide authorization and the cert that AuthParamsFiller sends.
 * The dict URL takes its host from the ip priority table, and the QR pay URL carries a timestamp
 * and an MD5 signature.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.db.pojo.AppOrderInfo
import com.welderex.log.pojo.AppIpPriorityInfo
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
class ApiUrlTest {

    @Before
    fun settings() {
        // APP_TYPE_ID returns as atype and dtype 300, APP_GRANT as grant, and APP_MEMBERSHIP_GRANT
        // as the prefix of vip_status.
        appMeta("APP_TYPE_ID" to "300", "APP_MEMBERSHIP_GRANT" to "g-member", "APP_GRANT" to "g-app")
        val account = AppAccountInfo()
        account.uid = "u7"
        account.auth = "a7"
        WelderexAppAccountApi.saveUserInfo(account)
    }

    // The database outlives the test: a session left open would be the one a later test's
    // account lookup finds.
    @After
    fun logout() = WelderexAppAccountApi.quitCurrentAccount()

    /**
     * An order carries a grant, an optional cert and an eperiod flag, which is false unless given.
     */
    private fun order(grant: String, cert: String?, eperiod: Boolean? = false) = AppOrderInfo().also {
        it.grant = grant
        it.cert = cert
        it.eperiod = eperiod
    }

    @Test
    fun commonParamsNameTheAppAndItsMembership() {
        val cdata = JSONObject()
        ApiUrlBuilder.addCommonParams(cdata)
        assertEquals("g-app", cdata.getString("grant"))
        assertEquals("1.0.0", cdata.getString("ver"))
        assertEquals("default", cdata.getString("chn"))
        assertEquals(300, cdata.getInt("atype"))
        assertEquals(300, cdata.getInt("dtype"))
        assertEquals("android", cdata.getString("platform"))
        // With no order for g-member the suffix is _0; after one with a cert is saved, the same
        // cdata is refilled and reads _1.
        assertEquals("g-member_0", cdata.getString("vip_status"))

        OrderInfoDao.saveAll(mutableListOf(order("g-member", "cert-1")), "u7")
        ApiUrlBuilder.addCommonParams(cdata)
        assertEquals("g-member_1", cdata.getString("vip_status"))
    }

    @Test
    fun onlyAValidOrderAuthorizesItsGrant() {
        OrderInfoDao.saveAll(
            mutableListOf(order("g1", "c1"), order("g2", null), order("g3", "c3", eperiod = true)), "u7"
        )
        // g1 has a cert and eperiod false, so it is authorized; g2 lacks a cert and g3 has eperiod
        // true, so neither is.
        assertTrue(WelderexAppAuthApi.isAuthorize("g1", false))
        assertFalse(WelderexAppAuthApi.isAuthorize("g2", false))
        assertFalse(WelderexAppAuthApi.isAuthorize("g3", false))
        assertFalse(WelderexAppAuthApi.isAuthorize(null as AppOrderInfo?))
        assertEquals("c1", WelderexAppAuthApi.getOrderInfo("g1")!!.cert)

        val cdata = JSONObject()
        OrderInfoDao.saveAll(mutableListOf(order("g-app", "cert-app")), "u7")
        // The filler puts the cert of the order for the app grant g-app, here cert-app, into the
        // params.
        AuthParamsFiller(false, "u7", "a7").invoke(cdata)
        assertEquals("cert-app", cdata.getString("cert"))
    }

    @Test
    fun urlsUseTheServersHostAndAreSigned() {
        // A remote entry mapping the api dl to mirror.example.test, so the prefix dl. plus that
        // host gives dl.mirror.example.test.
        IpPriorityDao.initIpPriorityData(
            listOf(AppIpPriorityInfo(api = "dl", domain = "example.test", host = "mirror.example.test", ip = "127.0.0.1", priority = 31)),
            remote = true
        )
        assertEquals("https://dl.mirror.example.test/dict.php?dzip=2&atype=300&dtype=300&ver=1.0.0&ts=5",
            ApiUrlBuilder.buildDictUrl("dl.", "dict.php?", "5"))

        val url = ApiUrlBuilder.buildQrPayUrl("o1")!!
        // The ts is the fourth path segment from the end and the signature the second from the
        // end.
        val parts = url.split("/")
        val ts = parts[parts.size - 4]
        // Atype, version, channel, client id, uid, order id, an empty string, ts and the salt are
        // concatenated in this order.
        val sign = StringUtils.md5("300" + "1.0.0" + "default" + "local" + "u7" + "o1" + "" + ts + "QR_SIGN_SALT_PLACEHOLDER")
        assertEquals(sign, parts[parts.size - 2])
        // The digest has 12 characters.
        assertEquals(12, ApiUrlBuilder.digestPassword("secret")!!.length)
    }
}
