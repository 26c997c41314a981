/*
 * Puts the statistics array into cdata, and adds regtime as yyyy-MM-dd when a stored registration
 * time exists, looked up per uid when logged in.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray
import org.json.JSONObject

internal class UploadStatisticsCdataBuilder(
    private val array: JSONArray
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put("cdata", array)
        val regTime: String
        val loginUserInfo = WelderexAppAccountApi.loginUserInfo
        // A logged-in user reads a key suffixed with their uid, so each user keeps a separate
        // value.
        if (WelderexAppAccountApi.isLogin(loginUserInfo)) {
            val key = "00682_" + loginUserInfo!!.uid
            val uidCreated by FrameworkPrefDelegate(key, "")
            regTime = uidCreated
        } else {
            val cidCreated by FrameworkPrefDelegate("00681", "")
            regTime = cidCreated
        }

        WelderexLogApi.debug(
            ApiRequestHelper.logTag,
            "uploadAppStatisticData() regTime=$regTime"
        )
        // An empty value adds no regtime; otherwise the value is multiplied by 1000 before
        // formatting, so 1700000000 becomes 1700000000000, and a non-numeric value makes toLong
        // throw.
        if (regTime.length > 0) {
            cdata.put(
                "regtime",
                WelderexAppEnvApi.getDateFormat(regTime.toLong() * 1000, "yyyy-MM-dd")
            )
        }
    }
}
