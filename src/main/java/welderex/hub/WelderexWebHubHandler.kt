/*
 * Connects a WebView page to the native app. It serves the page's resource requests, answers
 * JavaScript calls for login and QR scanning, and pushes initial JSON data into the page.
 * handleWebViewRequest2 tries several sources for each URL: the local cache, a bundled dictionary,
 * font assets, a download, or a remote request built from the URL's path and query. It wraps the
 * bytes it finds in a stream. The login and scan calls store the page's callback name in fields so
 * that a later native event can answer it. sendInitData builds a payload for each page type and
 * posts it to the page's loadInitData function.
 */
package welderex.hub

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import androidx.annotation.WorkerThread
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * WebJS 入口
 */
class WelderexWebHubHandler(activity: AppDispatcherActivity?) : WebJsInterface(activity) {

    var dataCallback: String? = null
    /**
     * Holds the successCallback name from the latest getCode call, replacing any earlier one. It
     * is an empty string when the JSON has no such key, because optString returns "" for a missing
     * key.
     */
    var codeCallback: String? = null

    /**
     * Starts empty, so addCallBack stays silent until login stores a name. addCallBack sets it to
     * null after firing.
     */
    var loginCallback: String? = ""

    private fun loadWelderexRequest(url: String?): InputStream? {
        WelderexLogApi.debug(getTagName(), "handlerWelderexRequest() url=" + url)
        if (url.isNullOrEmpty()) {
            return null
        }
        var stream: InputStream? = null
        try {
            val uri = Uri.parse(url)
            val lastPathSegment: String? = uri.lastPathSegment
            var api = ""
            // Throws when the path has no segments. The catch below then turns that into an empty
            // stream.
            val domain = uri.pathSegments[0] + "."
            if (lastPathSegment != null) {
                val lastIndex = url.indexOf(lastPathSegment)
                // Reads one character past the segment. If nothing follows the segment, this goes
                // past the end of the string, and the catch yields an empty stream.
                api = url.substring(lastIndex, lastIndex + lastPathSegment.length + 1)
            }
            WelderexLogApi.debug(
                getTagName(),
                "handlerWelderexRequest() domain=" + domain + " api=" + api + " pathSegment=" + uri.pathSegments.joinToString(
                    " "
                ) + "}"
            )
            val data = WelderexAppRequestApi.stringRequest(
                domain,
                api,
                QueryParamsCallback(uri.queryParameterNames, uri)
            )
            // A null response becomes an empty body rather than a null stream.
            val buf = data?.toByteArray() ?: "".toByteArray()
            stream = ByteArrayInputStream(buf)
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }
        // Any failure still returns an empty, non-null stream, so for a non-empty URL the caller
        // always gets a stream.
        if (stream == null) {
            WelderexLogApi.error(getTagName(), "handlerWelderexRequest() url=" + url + " data is null!")
            stream = ByteArrayInputStream("".toByteArray())
        }
        return stream
    }


    /**
     * Given to stringRequest as its (JSONObject) -> Unit hook. It copies every query parameter of
     * the URI, plus "ts", into the object it receives.
     */
    private class QueryParamsCallback(
        private val keys: Set<String>,
        private val uri: Uri
    ) : (JSONObject) -> Unit {
        fun putQueryParams(param: JSONObject) {
            keys.forEach {
                // getQueryParameter returns only the first value of a repeated key. A null value
                // makes org.json's put remove the key instead of storing it.
                param.put(it, uri.getQueryParameter(it))
            }
            // Runs after the loop, so a query parameter named "ts" is overwritten by the
            // environment timestamp.
            param.put("ts", WelderexAppEnvApi.ts)
        }

        override fun invoke(cdata: JSONObject) {
            putQueryParams(cdata)
        }
    }


    /**
     * Packs four sections for the ad detail page: the cached "web" domain JSON, the user, the
     * device environment, and the server data as given.
     */
    private fun assembleAdDetailData2(serverData: JSONObject): JSONObject {
        WelderexLogApi.error(getTagName(), "assembleAdDetailData()")
        val clientData = JSONObject()

        try {
            val localData = CacheStore.instance.getDomainJson("web")
            val userData = JSONObject()
            // A logged-out user gets an empty userData object with no uid.
            if (WelderexAppAccountApi.isLogin(WelderexAppAccountApi.loginUserInfo)) {
                userData.put("uid", WelderexAppAccountApi.currentLoginUserUid)
            }
            val evnData = JSONObject()
            // URL-encodes the release string, so a space becomes "+". If encoding fails, it uses
            // the raw value.
            val os = try {
                URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                WelderexLogApi.exception(getTagName(), e)
                Build.VERSION.RELEASE
            }
            evnData.put("os", os)
            evnData.put("cid", WelderexAppEnvApi.clientId)
            evnData.put("ver", WelderexAppEnvApi.version)
            evnData.put("ADID", WelderexAppEnvApi.welderexDeviceUUID)
            evnData.put("atype", WelderexAppEnvApi.atypeId)
            evnData.put("mod", Build.MODEL)
            evnData.put("chn", WelderexAppEnvApi.channel)
            clientData.put("localData", localData)
            clientData.put("userData", userData)
            clientData.put("evnData", evnData)
            clientData.put("serverData", serverData)

        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }
        return clientData
    }

    /**
     * Returns null for an empty URL or one ending in ".php". Otherwise it returns a stream, or
     * null when no source has non-empty bytes.
     */
    @WorkerThread
    fun handleWebViewRequest2(url: String?, accessUrlPrefix: String?, domain: String): InputStream? {
        if (url.isNullOrEmpty()) {
            return null
        }
        var data: ByteArray? = null
        var realUrl: String = url
        var input: InputStream? = null
        try {
            // Branch order matters: ad_detail.html is served from the local cache first, any URL
            // ending in ".php" returns null before the "welderex"+"php" check, so only URLs with
            // "php" elsewhere (e.g. before a query string) reach loadWelderexRequest.
            if (url.endsWith("ad_detail.html")) {
                data = CacheStore.instance.getBytes(domain, "ad_detail.html")
            } else if (url.endsWith(".php")) {
                return null
            } else if (url.contains("welderex") && url.contains("php")) {
                input = loadWelderexRequest(realUrl)
            } else {
                realUrl = if (!accessUrlPrefix.isNullOrEmpty()) {
                    url.replace("https://localhost/", accessUrlPrefix)
                } else {
                    url.replace("https://localhost/", "")
                }
                if (realUrl.endsWith(".ttf")) {
                    // Fonts skip the cache. Only the file name is kept, and it is opened from the
                    // assets' font folder. A missing asset throws and lands in the catch's cache
                    // lookup.
                    val fontName = realUrl.substring(realUrl.lastIndexOf("/") + 1)
                    input = AppBaseApplication.getInstance().resources.assets.open("font/$fontName")
                    return input
                }
                val cacheStore = CacheStore.instance
                data = cacheStore.getBytes(domain, realUrl)
                // On a cache miss, it looks the URL up in the "<atypeName>.ui_resources"
                // dictionary.
                if (data == null) {
                    WelderexAppLexiconApi.getADict(
                            WelderexAppEnvApi.atypeName + ".ui_resources"
                    )?.let {
                        data = it.searchByKeyForBuffer2(realUrl)
                    }
                }
                // Downloads only non-localhost URLs. A successful download is stored in the cache
                // under the same key, so the next request is served locally.
                if (data == null && !realUrl.startsWith("https://localhost")) {
                    WelderexAppRequestApi.downloadFileRequest(realUrl)?.let {
                        cacheStore.putBytes(domain, realUrl, it, null)
                        data = it
                    }
                }
            }
        } catch (e: Exception) {
            // After any exception, it retries the cache and then the dictionary. realUrl is
            // rewritten or not depending on where the failure happened.
            data = CacheStore.instance.getBytes(domain, realUrl)
            if (data == null) {
                WelderexAppLexiconApi.getADict(
                    WelderexAppEnvApi.atypeName + ".ui_resources"
                )?.let {
                    data = it.searchByKeyForBuffer2(realUrl)
                }
            }
        }
        if (data == null && input == null) {
            WelderexLogApi.error(getTagName(), "handleWebViewRequest() url=$realUrl data is null!")
        }
        // Empty bytes produce no stream. If there are no bytes, whatever input already holds is
        // returned: the remote stream, the font stream, or null.
        if (data != null && data!!.isNotEmpty()) {
            input = ByteArrayInputStream(data)
        }
        return input
    }

    /**
     * Answers a pending login call with {"isLogin":"1"}, then clears the name so each stored
     * callback fires once.
     */
    fun   addCallBack() {
        val cb = loginCallback
        if (!cb.isNullOrEmpty()) {
            val cdata = JSONObject()
            cdata.put("isLogin", "1")
            postJsCallWithJson(cb, cdata)
            loginCallback = null
        }
    }

    /**
     * Stores the page's callback, then asks for camera permission with request code 1004. Once
     * permission is granted, it starts the QR scanning action with request code 1002.
     */
    @JavascriptInterface
    fun getCode(cdata: String) {
        WelderexLogApi.dLog("${getTagName()}->getCode() cdata=$cdata")
        try {
            val json = JSONObject(cdata)
            codeCallback = json.optString("successCallback")
            getActivity()?.also {
                WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(
                    it, Manifest.permission.CAMERA,
                    1004, {
                        getActivity()?.startActivityForResult(
                            Intent().apply {
                                // Limits the intent to the app's own package, so only this app's
                                // scanner can receive it.
                                setPackage(getActivity()!!.packageName)
                                action = "action.dict.qrcode.scanning"
                            },
                            1002
                        )
                    }, null
                )
            }
        } catch (e: Throwable) {
            WelderexLogApi.error(getTagName(), "getCode: onFailure $e")
        }
    }

    @JavascriptInterface
    fun login(cdata: String) {
        // {"successCallback":""} // 返回登录结果数据  例如返回登录结果
        WelderexLogApi.dLog("${getTagName()}->login() cdata=$cdata")
        try {
            val json = JSONObject(cdata)
            val successCallback = json.optString("successCallback")
            // An already logged-in user is answered at once. Otherwise login starts, and the
            // answer waits for addCallBack.
            if (WelderexAppAccountApi.isLogin()) {
                val resData = JSONObject()
                resData.put("isLogin", "1")
                postJsCallWithJson(successCallback, resData)
            } else {
                AppBaseApplication.getInstance().startLogin(getActivity())
                // A second login call made before addCallBack runs overwrites the earlier callback
                // name.
                loginCallback = successCallback
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }


    /**
     * Picks the payload by type. A null or unknown type posts nothing.
     */
    fun sendInitData(
        type: String?,
        serverData: JSONObject,
        spotPrice: String?,
        grant: List<String>?,
        bufferData: String?,
        domain: String
    ) {
        var result: JSONObject? = null
        try {
            if (type != null) {
                when (type) {
                    "notice_data" -> {
                        result = assembleAdDetailData2(serverData)
                    }
                    "coupon_hongbao_list" -> {
                        // Writes into the caller's serverData object rather than into a copy.
                        serverData.put("spotPrice", spotPrice)
                        val ja = JSONArray()
                        if (!grant.isNullOrEmpty()) {
                            grant.forEach {
                                ja.put(it)
                            }
                        }
                        serverData.put("grant", ja)
                        serverData.put("pageType", "sel")
                        if (!bufferData.isNullOrEmpty()) {
                            // Malformed bufferData throws before result is assigned, so the
                            // finally block posts nothing.
                            serverData.put("bufferData", JSONObject(bufferData))
                        }
                        serverData.put("serverTime", WelderexAppEnvApi.ts)
                        result = JSONObject()
                        // All three list types wrap their data under the same
                        // "loadSearchHistoryWords" key. Only pageType tells them apart.
                        result.put("loadSearchHistoryWords", serverData)
                    }
                    "hongbao_list" -> {
                        serverData.put("pageType", "hongbaoList")
                        serverData.put("serverTime", WelderexAppEnvApi.ts)
                        result = JSONObject()
                        result.put("loadSearchHistoryWords", serverData)
                    }
                    "coupon_list" -> {
                        serverData.put("pageType", "couponList")
                        serverData.put("serverTime", WelderexAppEnvApi.ts)
                        result = JSONObject()
                        result.put("loadSearchHistoryWords", serverData)
                    }
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        } finally {
            // Posts only a fully built result, whether or not an exception occurred.
            if (result != null) {
                postJsCallWithJson("loadInitData", result)
            }
        }
    }

    override fun releaseWebView() {
        // Does nothing when there is no WebView to release.
        val webViewNonNull = webView
        webViewNonNull?.release()
    }


}
