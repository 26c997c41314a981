/*
 * Fills a request JSON object in place with authorization fields: cert when the order for the
 * current app grant is authorized, then grant, act=getinfo when getInfo is set, and uid with auth
 * for a real user id. The class can be passed wherever a (JSONObject) -> Unit is expected, and
 * invoke simply delegates to fill.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import org.json.JSONObject

/**
 * 鉴权参数填充器
 *
 * 填充 grant，已授权时附带 cert，并按需附带 act、uid 与 auth
 */
internal class AuthParamsFiller(
    private val getInfo: Boolean,
    private val uid: String?,
    private val auth: String?,
) : (JSONObject) -> Unit {

    override fun invoke(cdata: JSONObject) = fill(cdata)

    internal fun fill(cdata: JSONObject) {
        val order = WelderexAppAuthApi.getOrderInfo(WelderexAppEnvApi.appGrant)
        if (WelderexAppAuthApi.isAuthorize(order)) {
            // The non-null assertion relies on isAuthorize having accepted this order, so a null
            // order throws here.
            cdata.put("cert", order!!.cert)
        }
        val grant = WelderexAppEnvApi.appGrant
        cdata.put("grant", grant)
        // 当请求获取用户信息时，添加 act = getinfo
        if (getInfo) {
            cdata.put("act", "getinfo")
        }
        // uid 非空且不为 "0" 时才附带 uid 与 auth
        if (!uid.isNullOrEmpty() && uid != "0") {
            cdata.put("uid", uid)
            // With org.json, putting a null auth leaves no auth key, so uid can be sent alone.
            cdata.put("auth", auth)
        }
    }
}
