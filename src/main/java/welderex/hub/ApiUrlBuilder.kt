/*
 * Builds shared request parameters and backend URLs from values read through the framework
 * environment, auth, account and string APIs. addCommonParams fills a caller's JSONObject with
 * common client fields and then a membership status. Every URL builder goes through buildHostUrl,
 * which joins the server scheme, the domain prefix, an environment segment read from the
 * preference key "0009", and a host from resolveHost. Each builder then appends api exactly as
 * given and puts query text straight after it, so api must carry its own separator.
 */
package welderex.hub

import android.os.Build
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestDns
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

class ApiUrlBuilder {

    companion object {

        /**
         * Changes the given object in place. Keys already present are overwritten, except dtype,
         * which a caller may preset. The optional fields oaid, ey and lang are left out entirely
         * when empty or not positive, rather than sent blank.
         */
        @Throws(JSONException::class)
        fun addCommonParams(cdata: JSONObject) {
            cdata.apply {
                put("grant", WelderexAppEnvApi.getAppGrant())
                put("ver", WelderexAppEnvApi.getVersion())
                put("chn", WelderexAppEnvApi.getChannel())
                val atypeId = WelderexAppEnvApi.getAtypeId()
                // dtype falls back to the atype id only when the caller has not already set it.
                if (!has("dtype")) {
                    put("dtype", atypeId)
                }
                put("atype", atypeId)
                put("mod", Build.MODEL)
                put("platform", "android")
                put("deviceType", WelderexAppUiApi.getDeviceType())
                val toPut = WelderexAppEnvApi.getAppOaid()
                if (toPut.isNullOrEmpty() == false) {
                    put("oaid", toPut)
                }
                val entryYear = WelderexAppEnvApi.getAppEntryYear()
                if (entryYear > 0) {
                    put("ey", entryYear)
                }
                // Sends the URL-encoded release string. If the UTF-8 encoder is unavailable, the
                // exception is logged and the raw release string is sent instead.
                put("os", try {
                    URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    WelderexLogApi.exception("", e)
                    Build.VERSION.RELEASE
                })
                // Any user type other than exactly "teacher", including null, maps to "s".
                put("app_type", if (WelderexAppEnvApi.getAppUserType() == "teacher") "t" else "s")
                val lang = WelderexAppEnvApi.getAppLanguage()
                if (lang.isNullOrEmpty() == false) {
                    put("lang", lang)
                }
                // Runs last, so vip_status reflects authorization at the moment of the call.
                addVipStatus(this)
            }
        }

        // vip_status is "<grant>_1" when the membership grant is authorized, "<grant>_0" otherwise
        private fun addVipStatus(cdata: JSONObject) {
            // For this atype the two fixed grants are checked in order, and the first that
            // authorizes decides the value. Other atypes build the value from the membership
            // grant.
            if (WelderexAppEnvApi.getAtypeId() == 21003) {
                if (WelderexAppAuthApi.isAuthorize("5410816", false)) {
                    cdata.put("vip_status", "21136_1")
                } else if (WelderexAppAuthApi.isAuthorize("5376768", false)) {
                    cdata.put("vip_status", "21003_1")
                } else {
                    cdata.put("vip_status", "21003_0")
                }
            } else {
                val authorization = WelderexAppEnvApi.getAppMembershipGrant()
                if (WelderexAppAuthApi.isAuthorize(authorization, false)) {
                    cdata.put("vip_status", "${authorization}_1")
                } else {
                    cdata.put("vip_status", "${authorization}_0")
                }
            }
        }

        fun buildCidUrl(domain: String, api: String, cid: String, ts: String): String? {
            // env comes from a preference delegate keyed "0009" with an empty default, so an unset
            // environment adds nothing to the host.
            val env by FrameworkPrefDelegate("0009", "")
            val hostUrl = buildHostUrl(domain, env, api)
            // ver is added only outside dict mode. For example, atype 21003, ver 1.2, cid 7 and ts
            // 100 end the URL with "dzip=5&atype=21003&ver=1.2&cid=7&ts=100".
            val verSegment = if (WelderexAppEnvApi.isDict().not()) "&ver=${WelderexAppEnvApi.getVersion()}" else ""
            return hostUrl + api + "dzip=5&atype=${WelderexAppEnvApi.getAtypeId()}$verSegment&cid=$cid&ts=$ts"
        }

        fun buildDictUrl(domain: String, api: String, ts: String): String {
            val env by FrameworkPrefDelegate("0009", "")
            val hostUrl = buildHostUrl(domain, env, api)
            val isDict = WelderexAppEnvApi.isDict()
            // In dict mode dtype is the atype name and ver is dropped. Otherwise dtype repeats the
            // numeric atype id, giving for example "atype=21003&dtype=21003&ver=1.2".
            val dictType = if (isDict) WelderexAppEnvApi.getAtypeName() else "${WelderexAppEnvApi.getAtypeId()}"
            val verPart = if (isDict) "" else "&ver=${WelderexAppEnvApi.getVersion()}"
            return "${hostUrl}${api}dzip=2&atype=${WelderexAppEnvApi.getAtypeId()}&dtype=${dictType}${verPart}&ts=$ts"
        }

        fun buildFormUrl(format: Int, domain: String, api: String, cid: String?): String {
            val env by FrameworkPrefDelegate("0009", "")
            val host = buildHostUrl(domain, env, api)
            val ver: Any = WelderexAppEnvApi.getVersion()
            // A null cid becomes empty, so the query still carries "cid=" with no value.
            val realCid = if (cid == null) "" else cid
            val strChn = WelderexAppEnvApi.getChannel()
            return "${host}${api}f=${format}&ver=${ver}&cid=${realCid}&chn=${strChn}"
        }

        fun buildHostUrl(domain: String, env: String, path: String?): String? {
            if (domain == "svideo." || domain == "about." || domain == "audio." || domain == "grant." || domain == "pkgdl." || domain == "passport." || domain == "suimg." || domain == "dl." || domain == "uc." || domain == "asr." || domain == "cdn." || domain == "cms." || domain == "img." || domain == "log." || domain == "pay." || domain == "ccms." || domain == "hduc." || domain == "link." || domain == "mall." || domain == "simg." || domain == "coupon." || domain == "devices." || domain == "datacenter." || domain == "saudio.") {
                return "${WelderexAppEnvApi.getServerScheme()}://${domain}${env}${resolveHost(domain, env)}"
            }
            return "${WelderexAppEnvApi.getServerScheme()}://${domain}${env}${resolveHost(domain, env)}"
        }

        /**
         * Returns null when orderId is null. Inside apply, this is the order id.
         */
        fun buildQrPayUrl(orderId: String?, subType: String? = null): String? {
            orderId?.apply {
                val atypeId = "${WelderexAppEnvApi.getAtypeId()}"
                val strChn = "${WelderexAppEnvApi.getChannel()}"
                val version = WelderexAppEnvApi.getVersion()
                val userId = WelderexAppAccountApi.getCurrentLoginUserUid()
                val timeStamp = WelderexAppEnvApi.getTs()
                val grant: Any = WelderexAppEnvApi.getClientId()
                val env by FrameworkPrefDelegate("0009", "")
                var realSubType = ""
                // subType counts only when it is non-empty and not "0". The same test decides
                // whether it gets its own path segment, so the signature input and the path stay
                // in step.
                if ((!subType.isNullOrEmpty()) && subType != "0") {
                    realSubType = subType
                }
                // Signature over the request fields, placed as the last path segment before the page name
                val md5Str = WelderexAppStringApi.getMD5String(atypeId + version + strChn + grant + userId + orderId + realSubType + timeStamp + "QR_SIGN_SALT_PLACEHOLDER")
                // The host already ends with "/" from resolveHost. Segments are joined with
                // File.separator in this order: atype, channel, uid, grant, version, timestamp,
                // order id, optional subtype, signature, then qrpay.html.
                return buildHostUrl("pay.", env, null).toString() + atypeId + File.separator + strChn + File.separator + userId + File.separator + grant + File.separator + version + File.separator + timeStamp + File.separator + this + File.separator + (if (subType.isNullOrEmpty() || subType == "0") "" else "$subType${File.separator}") + md5Str + File.separator + "qrpay.html"
            }
            return null
        }

        /**
         * Looks up a host using the domain with its dots removed, so "pay." is looked up as "pay".
         * An empty result falls back to a fixed host, and the partner host is chosen only when env
         * is empty and isShangdi is true.
         */
        fun resolveHost(domain: String, env: String): String {
            var strHostName = WelderexRequestDns.getInstance().getHostByApi(domain.replace(".", ""))
            val defaultHost = if (env.isEmpty() && WelderexAppEnvApi.isShangdi()) "partner-host.example/" else "primary-host.example/"
            if (strHostName.isNullOrEmpty()) {
                strHostName = defaultHost
            } else {
                // A successful lookup is logged with both the default and the resolved host for
                // comparison.
                WelderexLogApi.nLog("[dns] $domain$defaultHost->$domain$strHostName")
            }
            return JsonCheck.ensureSuffix(strHostName, "/")
        }

        /**
         * Hashes the password with a fixed suffix and keeps the twelve characters at indices 11
         * through 22. Returns null when the digest is null, empty or shorter than 22 characters.
         */
        fun digestPassword(pwd: String): String? {
            val strDstStr = WelderexAppStringApi.getMD5String(pwd + "PASSWORD_SALT_PLACEHOLDER")
            var strPwd: String? = null
            if (!strDstStr.isNullOrEmpty() && strDstStr.length >= 22) {
                strPwd = strDstStr.substring(11, 23)
            }
            return strPwd
        }
    }
}
