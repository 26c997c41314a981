/*
 * Connects JavaScript in a WelderexWebView to native app features and serves the page's resource
 * requests. Most @JavascriptInterface methods take a JSON string (cdata), read fields from it,
 * call an app API for storage, environment, authorization, market, sharing, permissions or UI,
 * and, when a callback name is given, answer through postJsCallWithJson. That call queues a named
 * page function with a JSONObject argument onto the WebView's own thread. handlerAppWebRequest
 * resolves intercepted URLs to streams from fonts in assets, drawables, the ui_resources lexicon,
 * the app resource store, and on the page's first load the given asset or inline HTML, then the
 * base error page. The webView field must be assigned before any answer can reach the page, and UI
 * work runs only when a non-null activity was passed in.
 */
package welderex.hub

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.log.api.WelderexLogApi
import com.welderex.web.js.WelderexBaseInterface
import com.welderex.web.view.WelderexWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

/**
 * Every use of the activity goes through a null check or a safe call. A bridge built with null
 * still parses input and answers callbacks, but it skips loading panels, navigation, sharing and
 * permission work. The class is open so subclasses can override releaseWebView.
 */
open class WebJsInterface(private val activity: AppDispatcherActivity?) : WelderexBaseInterface() {

    companion object {
        const val LOCAL_ORIGIN = "https://localhost"
        const val LOCAL_BASE_URL = "https://localhost/"
        const val EXTRAS_DIR = "extras/"
        const val INDEX_PAGE = "index.html"
        const val PASTEBOARD_PAGE = "pasteboard/pasteboard.html"
        /**
         * setStorage, getStorage and deleteStorage all pass this namespace to CacheStore, so they
         * read and write one shared key space.
         */
        const val WEB_STORAGE_SPACE = "web"
        const val FAVICON_FILE = "favicon.ico"
        /**
         * This is the key in the base UI lexicon that is served for a first-load request when
         * neither the asset nor the inline HTML produced a stream.
         */
        const val ERROR_PAGE = "html/welderex_error_html.html"
        const val UPGRADE_PAGE = "upgrade/app.html"
        /**
         * Lazy, so the class name is read once, on the first log call.
         */
        private val TAG = lazy { WebJsInterface::class.java.simpleName }

        fun getTag() = TAG
        fun getTagName(): String = getTag().value

        /**
         * The three runJsCall helpers only forward to the WebView. They are called only from
         * inside the post blocks further down, so the JavaScript call runs on the WebView's
         * thread. If webView is null by the time the block runs, the call is skipped.
         */
        private fun runJsCallWithJson(webJs: WebJsInterface, method: String, json: JSONObject) {
            webJs.webView?.callJsMethod(method, json)
        }

        private fun runJsCallWithString(webJs: WebJsInterface, method: String, json: String) {
            webJs.webView?.callJsMethod(method, json)
        }

        private fun runJsCall(webJs: WebJsInterface, method: String) {
            webJs.webView?.callJsMethod(method)
        }
    }

    /**
     * Lazy, so the base lexicon is fetched on first use (the error-page fallback or
     * getBaseUiResLexicon) and not when the bridge is built.
     */
    private val baseUiResLexicon = lazy { WelderexAppLexiconApi.getBaseUiResLexicon() }

    /**
     * The owner must assign this before callbacks can reach the page. While it is null, every
     * postJsCall variant and pushAppVersion drops its call without any error.
     */
    var webView: WelderexWebView? = null
    /**
     * Only setCurrentUrl and getCurrentUrl touch this field; request handling takes its page URL
     * as a parameter instead.
     */
    private var currentUrl: String? = null

    /**
     * Finds a drawable whose name is the URL's base name and returns it re-encoded as PNG bytes.
     * It returns null when no id above zero is found or when decoding throws. The first decode
     * only reads the bounds. The second decodes at inSampleSize 2, which halves each side, so a
     * 1080x1920 drawable becomes a 540x960 PNG. PNG is lossless, so the quality value of 100 does
     * not change the output.
     */
    private fun compressResourceToPng(url: String): ByteArray? {
        try {
            val drawableName: String = JsonCheck.baseNameOf(url)
            val drawableID: Int = JsonCheck.getResourceIdByName(drawableName)
            val res = AppBaseApplication.getInstance().resources
            if (drawableID > 0) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeResource(res, drawableID, options)
                options.inSampleSize = 2
                options.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeResource(res, drawableID, options)
                val os = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)
                return os.toByteArray()
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }
        return null
    }

    /**
     * Calls the page's onPaySuccess function with no arguments, queued on the WebView's thread
     * like every other callback here.
     */
    private fun notifyPaySuccess() {
        WelderexLogApi.error(getTagName(), "onPaySuccess()")
        postJsCall("onPaySuccess")
    }

    /**
     * Bridge methods are called on a WebView background thread, not the UI thread. Hiding the
     * panel is therefore launched on the activity's coroutine scope instead of being done inline.
     * It has an effect only when the activity is an AppBaseActivity.
     */
    @JavascriptInterface
    fun closeLoadingPanel() {
        WelderexLogApi.error(getTagName(), "closeLoadingPanel")
        activity?.launch {
            activity.let {
                if (it is AppBaseActivity) {
                    it.hideLoading()
                }
            }
        }
    }

    /**
     * Sends a page log line to one of three log calls based on "type". "error" goes to eLog,
     * "debug" goes to dLog, and any other non-empty type goes to uLog. For example,
     * {"type":"warn","log":"x"} reaches uLog, while {"type":"error"} is dropped because "log" is
     * missing.
     */
    @JavascriptInterface
    fun commitLogs(cdata: String?) {
        WelderexLogApi.error(getTagName(), "commitLogs():$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(cdata)
            // isNull is true both for a missing key and for JSON null. This rejects JSON null
            // before optString, which would otherwise read it as the text "null" and pass the
            // emptiness check below.
            if (jsonObject.isNull("type") || jsonObject.isNull("log")) {
                return
            }

            val type = jsonObject.optString("type")
            val log = jsonObject.optString("log")
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(log)) {
                return
            }
            when (type) {
                "error" -> WelderexLogApi.eLog(log)
                "debug" -> WelderexLogApi.dLog(log)
                else -> WelderexLogApi.uLog(log)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }

    }

    /**
     * Echoes only the "log" field to the error log. Empty input, an empty or missing "log" field,
     * and malformed JSON (caught and logged) all write nothing beyond the trace line.
     */
    @JavascriptInterface
    fun consoleLog(cdata: String?) {
        WelderexLogApi.error(getTagName(), "consoleLog():$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(cdata)
            val log = jsonObject.optString("log")
            if (TextUtils.isEmpty(log)) {
                return
            }
            WelderexLogApi.error(getTagName(), log)
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }

    }

    /**
     * Removes every key of the "data" object from web storage. Only the key names matter, so
     * {"data":{"a":0,"b":true}} removes "a" and "b". The success callback receives {"status":"1"}
     * even when "data" is missing. Null or empty cdata makes no call at all.
     */
    @JavascriptInterface
    fun deleteStorage(cdata: String?) {
        WelderexLogApi.error(getTagName(), "deleteStorage():$cdata")
        try {
            if (!cdata.isNullOrEmpty()) {
                val jsonObject = JSONObject(cdata)
                val dataJson = jsonObject.optJSONObject("data")
                val successCallback = jsonObject.optString("successCallback")
                if (dataJson != null) {
                    val keys = dataJson.keys()
                    if (keys != null) {
                        while (keys.hasNext()) {
                            val key: String = keys.next()
                            CacheStore.instance.removeResource(WEB_STORAGE_SPACE, key)
                        }
                    }
                }
                if (!successCallback.isNullOrEmpty()) {
                    val json = JSONObject()
                    json.put("status", "1")
                    postJsCallWithJson(successCallback, json)
                }
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }

    }

    /**
     * Hands control to the application's exit routine; no callback is sent to the page first.
     */
    @JavascriptInterface
    fun exitApp() {
        WelderexLogApi.error(getTagName(), "exitApp")
        AppBaseApplication.getInstance().apply {
            exitApplication()
        }
    }

    /**
     * Answers successCallback with {"appVersion": version}. This parse is not inside a try block,
     * so malformed cdata raises a JSONException out of the bridge method instead of being logged.
     */
    @JavascriptInterface
    fun getAppVersion(cdata: String?) {
        WelderexLogApi.error(getTagName(), "getAppVersion():$cdata")
        if (!cdata.isNullOrEmpty()) {
            val jsonObject = JSONObject(cdata)
            val successCallback = jsonObject.optString("successCallback")
            val failedCallback = jsonObject.optString("failedCallback")
            if (!successCallback.isNullOrEmpty()) {
                val json = JSONObject()
                json.put("appVersion", WelderexAppEnvApi.version)
                postJsCallWithJson(successCallback, json)
            }
        }
    }

    /**
     * Builds a snapshot of device, client, channel and account data, then sends it only when cdata
     * names a successCallback. "delta" is server time minus local time in milliseconds. For
     * example, servertime 1,000,500 and a local clock of 1,000,000 give 500, meaning the server is
     * half a second ahead. "uid" is added only for a non-empty id other than "0", and
     * "bought_grant" is added only when the grant list has entries.
     */
    @JavascriptInterface
    fun getEnvironmentVariable(cdata: String?) {
        WelderexLogApi.error(getTagName(), "getEnvironmentVariable():$cdata")
        try {
            val json: JSONObject = JSONObject()
            // URL-encoding turns characters such as spaces into "+" or percent escapes. If the
            // charset were rejected, the raw release string is used instead.
            val os: String = try {
                URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                WelderexLogApi.exception(getTagName(), e)
                Build.VERSION.RELEASE
            }
            json.put("os", os) //系统
            json.put("cid", WelderexAppEnvApi.clientId)
            json.put("ver", WelderexAppEnvApi.version)
            json.put("ADID", "")

            json.put("atype", WelderexAppEnvApi.atypeId) //支持传 字符串或者整数
            json.put("mod", Build.MODEL) //型号
            json.put("chn", WelderexAppEnvApi.channel)
            json.put("delta", (WelderexAppEnvApi.servertime - System.currentTimeMillis()))

            val userKey: AppAccountInfo? = WelderexAppAccountApi.getLoginUserInfo()
            val uid: String? = userKey?.uid
            if (!uid.isNullOrEmpty() && "0" != uid) {
                json.put("uid", uid)
            }

            // Entries are copied in list order into the JSON array, so the page sees the grants in
            // the order the auth API returned them.
            val orderGrantList: List<String?>? =
                WelderexAppAuthApi.getUserOrderGrants(false)
            val bought_grant: JSONArray = JSONArray()
            if (!orderGrantList.isNullOrEmpty()) {
                var grant: String?
                var i: Int = 0
                while (i < orderGrantList.count()) {
                    grant = orderGrantList.get(i)
                    bought_grant.put(grant)
                    i++
                }
                json.put("bought_grant", bought_grant)
            }

            // Malformed cdata throws here. The catch below logs it, and the snapshot is not sent.
            if (!cdata.isNullOrEmpty()) {
                val jsonObject: JSONObject? = JSONObject(cdata)
                val successCallback: String? = jsonObject?.optString("successCallback")
                val failedCallback: String? = jsonObject?.optString("failedCallback")

                if (!successCallback.isNullOrEmpty()) {
                    postJsCallWithJson(successCallback, json)
                }
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }


    /**
     * Accepts two request forms. A "data" array of keys returns one object that maps each key to
     * its value. A "key" string returns {"key": key, "value": value}. "isVip" and "isAuthority"
     * are not read from storage; they are computed by a membership-grant check and returned as "1"
     * or "0". For example, {"data":["isVip","theme"]} can yield {"isVip":"0","theme":"dark"}.
     */
    @JavascriptInterface
    fun getStorage(cdata: String?) {
        WelderexLogApi.error(getTagName(), "getStorage():$cdata")
        try {
            if (!cdata.isNullOrEmpty()) {
                // One variable is shared across the loop. Each branch of the when sets it before
                // json.put, so a key never reuses an earlier key's value.
                var value: String? = null
                val jsonObject = JSONObject(cdata)
                val successCallback = jsonObject.optString("successCallback")
                val json = JSONObject()
                if (jsonObject.has("data")) {
                    val dataArray = jsonObject.optJSONArray("data")
                    // An empty "data" array leaves the reply as {}, which is still sent.
                    if (dataArray != null && dataArray.length() > 0) {
                        val dataArrayLen = dataArray.length()
                        for (i in 0 until dataArrayLen) {
                            val key = dataArray.optString(i)
                            when (key) {
                                "last_version" -> {
                                    value = CacheStore.instance.getString(WEB_STORAGE_SPACE, key)
                                }
                                "cur_version" -> {
                                    value = CacheStore.instance.getString(WEB_STORAGE_SPACE, key)
                                }
                                "isVip" -> {
                                    // The two flags call the same grant check and differ only in
                                    // the boolean argument: false for isVip and true for
                                    // isAuthority.
                                    val isVipAuthoriazed =
                                        WelderexAppAuthApi.isAuthorize(
                                            WelderexAppEnvApi.appMembershipGrant,
                                            false
                                        )
                                    value = if (isVipAuthoriazed) {
                                        "1"
                                    } else {
                                        "0"
                                    }
                                }
                                "isAuthority" -> {
                                    val isAuthority =
                                        WelderexAppAuthApi.isAuthorize(
                                            WelderexAppEnvApi.appMembershipGrant,
                                            true
                                        )
                                    value = if (isAuthority) {
                                        "1"
                                    } else {
                                        "0"
                                    }
                                }
                                else -> {
                                    value = CacheStore.instance.getString(WEB_STORAGE_SPACE, key)
                                    // a stored value that is not a JSON object is returned as plain text
                                    if (value.isNullOrEmpty()) {
                                        JSONObject()
                                    } else {
                                        runCatching { JSONObject(value) }
                                    }
                                }
                            }

                            // JSONObject.put with a null value removes the key instead of storing
                            // null, so keys with nothing stored are left out of the reply.
                            json.put(key, value)
                        }
                    }
                } else if (jsonObject.has("key")) {
                    val key = jsonObject.optString("key")
                    value = CacheStore.instance.getString(WEB_STORAGE_SPACE, key)
                    json.put("key", key)
                    json.put("value", value)
                }
                // The callback is posted without checking the name, unlike setStorage and
                // deleteStorage, so an empty successCallback is still passed to callJsMethod.
                postJsCallWithJson(successCallback, json)
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    /**
     * Returns the same server-minus-local delta that getEnvironmentVariable reports, as {"delta":
     * ms}. Like getAppVersion, this parse is outside a try block.
     */
    @JavascriptInterface
    fun getTimeShift(cdata: String?) {
        WelderexLogApi.error(getTagName(), "getServerTime():$cdata")
        if (!cdata.isNullOrEmpty()) {
            val jsonObject = JSONObject(cdata)
            val successCallback = jsonObject.optString("successCallback")
            val failedCallback = jsonObject.optString("failedCallback")
            if (!successCallback.isNullOrEmpty()) {
                val json = JSONObject()
                json.put("delta", WelderexAppEnvApi.servertime - System.currentTimeMillis())
                postJsCallWithJson(successCallback, json)
            }
        }
    }

    /**
     * Opens the purchase screen with an implicit intent limited to the app's own package and
     * passes the membership grant as "extra_key_grant". cdata is only logged. The Throwable catch
     * also covers the case where no activity in the package handles the action.
     */
    @JavascriptInterface
    fun getvip(cdata: String?) {
        WelderexLogApi.error(getTagName(), "getvip() cdata=$cdata")
        try {
            activity?.let {
                val intent = Intent()
                intent.setPackage(activity.packageName)
                intent.action = "action.dict.purchase"
                intent.putExtra(
                    "extra_key_grant",
                    WelderexAppEnvApi.appMembershipGrant
                )
                activity.startActivity(intent)
            }
        } catch (t: Throwable) {
            WelderexLogApi.exception(getTagName(), t)
        }
    }

    /**
     * Replies {"status": 1} or {"status": 0} for the given appId. The callback is posted even when
     * its name is empty.
     */
    @JavascriptInterface
    fun isOtherAppInstalled(cdata: String?) {
        WelderexLogApi.error(getTagName(), "isOtherAppInstalled $cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(cdata)
            val appId = jsonObject.optString("appId")
            val successCallback = jsonObject.optString("successCallback")

            val status = WelderexAppMarketApi.isOtherAppInstalled(appId)

            val json = JSONObject()
            json.put("status", if (status) 1 else 0)

            postJsCallWithJson(successCallback, json)
        } catch (t: Throwable) {
            WelderexLogApi.exception(getTagName(), t)
        }
    }

    /**
     * Passes the text as a JavaScript single-quoted string literal. Backslashes are escaped first
     * so that the backslashes added by the later replacements are not doubled. For example, a'b\c
     * becomes 'a\'b\\c', and a newline becomes \n. If quotes were escaped first, the added
     * backslash would itself be doubled and the quote would end the literal early.
     */
    fun sendChangedText(data: String) {
        WelderexLogApi.error(getTagName(), "changeText")
        try {
            postJsCallWithString(
                "changeText",
                "'" + data.replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r") + "'"
            )
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    fun getMimeType(url: String?): String {
        var mimeType: String? = null
        try {
            if (null != url) {
                if (url.contains(".")) {
                    val suffix = MimeTypeMap.getFileExtensionFromUrl(url)
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix)
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }
        if (mimeType.isNullOrEmpty()) {
            mimeType = "text/html"
        }

        WelderexLogApi.dLog("url: $url mimeType: $mimeType")
        return mimeType
    }

    /**
     * Forwards to the activity's back handling and does nothing when no activity was given.
     */
    @JavascriptInterface
    fun onPressBack() {
        WelderexLogApi.error(getTagName(), "onPressBack()")
        activity?.onBackPressed()
    }

    /**
     * Accepts two spellings for each key. "path" is preferred over "miniProgramPath", and
     * "miniprogramType" over "miniProgramType", so either form of the page's payload works. The
     * query is passed on as the JSON text of the "query" object. It is null when that key is
     * missing or does not hold an object.
     */
    @JavascriptInterface
    fun openApplets(cdata: String?) {
        WelderexLogApi.error(getTagName(), "openApplets cdata=$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(cdata)
            val miniProgramId = jsonObject.optString("appletId")
            var miniProgramPath = jsonObject.optString("path")
            if (miniProgramPath.isNullOrEmpty()) {
                miniProgramPath = jsonObject.optString("miniProgramPath")
            }
            var miniProgramType = jsonObject.optString("miniprogramType")
            if (miniProgramType.isNullOrEmpty()) {
                miniProgramType = jsonObject.optString("miniProgramType")
            }

            val miniProgramQuery: String? = try {
                val queryObject = jsonObject.optJSONObject("query")
                queryObject?.toString()
            } catch (e: Exception) {
                WelderexLogApi.exception(getTagName(), e)
                jsonObject.optString("query")
            }

            PromotionManager.openMiniProgram(
                miniProgramId,
                miniProgramPath,
                miniProgramType,
                miniProgramQuery
            )
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }

    }

    /**
     * Opens the market page for "packageName" when one is given. Empty cdata or a missing
     * packageName uses the no-argument openMarket instead.
     */
    @JavascriptInterface
    fun openMarket(cdata: String?) {
        WelderexLogApi.error(getTagName(), "openMarket $cdata")
        try {
            if (cdata.isNullOrEmpty()) {
                WelderexAppMarketApi.openMarket()
                return
            }
            val jsonObject = JSONObject(cdata)
            val packageName = jsonObject.optString("packageName")
            if (!packageName.isNullOrEmpty()) {
                WelderexAppMarketApi.openMarket(packageName)
            } else {
                WelderexAppMarketApi.openMarket()
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    /**
     * Only when "clickType" is non-empty, copies every top-level key whose string form is
     * non-empty into a string map and passes the map, with the activity, to PromotionManager.
     * Numbers and nested objects become their text. For example,
     * {"clickType":"x","id":5,"note":""} becomes {clickType=x, id=5}. Null cdata fails at !! and
     * is logged by the catch.
     */
    @JavascriptInterface
    fun openNativeActivity(cdata: String?) {
        WelderexLogApi.error(getTagName(), "openNativeActivity $cdata")
        try {
            val jsonObject = JSONObject(cdata!!)
            val clickType = jsonObject.optString("clickType")
            if (!clickType.isNullOrEmpty()) {
                val params: MutableMap<String, String> = HashMap()
                val keys = jsonObject.keys()
                while (keys.hasNext()) {
                    val name = keys.next()
                    if (!TextUtils.isEmpty(name)) {
                        val value = jsonObject.optString(name)
                        if (!TextUtils.isEmpty(value)) {
                            params[name] = value
                        }
                    }
                }
                PromotionManager.dispatchPromotionEvents2(activity, params)
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    /**
     * A buffer takes priority over a stream, and when both are null an empty stream is returned.
     * This way request handling always returns a non-null InputStream. For example, (stream, null)
     * returns the stream, and (null, null) returns zero bytes.
     */
    private fun finishRequest(
        stream: InputStream?,
        baBuffer: ByteArray?,
    ): InputStream {
        var fStream: InputStream? = stream

        if (baBuffer != null) {
            fStream = ByteArrayInputStream(baBuffer)
        }

        if (null == fStream) {
            fStream = ByteArrayInputStream(byteArrayOf())
        }

        return fStream
    }

    /**
     * url is the page being loaded and reqUrl is the resource requested. The request is a first
     * load when the two are equal. Fonts come from assets only. favicon requests get an empty
     * body. PNG and WebP use drawables, then the lexicon, then the resource store. Everything else
     * uses the lexicon and the store, and on a first load falls back to assetsUri, then html, then
     * the error page. Any other miss returns an empty stream.
     */
    fun handlerAppWebRequest(
        url: String?,
        reqUrl: String?,
        assetsUri: String? = null,
        html: String? = null,
    ): InputStream {
        WelderexLogApi.debug(getTagName(), "handlerAppWebRequest() url=$reqUrl")
        if (reqUrl.isNullOrEmpty()) {
            return finishRequest(null, null)
        }

        var buffer: ByteArray? = null
        var inputStream: InputStream? = null
        try {
            // Strips the local base to form the lexicon key. For URLs outside LOCAL_BASE_URL
            // nothing is removed, so the full URL is used as the key.
            val curRequestLocal = reqUrl.replace(LOCAL_BASE_URL, "")
            val firstLoad = url == reqUrl

            when {
                // The comparison ignores case, so "Font.TTF" also matches. Fonts are looked up in
                // "font/" first and then in "themes/font/". If neither exists, the result is an
                // empty stream.
                reqUrl.endsWith(".ttf", true) || reqUrl.endsWith(".otf", true) -> {
                    val fontPath = JsonCheck.fileNameOf(reqUrl)
                    var fontAsset = "font/$fontPath"
                    inputStream = JsonCheck.openAssetStream(fontAsset)
                    if (inputStream == null) {
                        fontAsset = "themes/font/$fontPath"
                        inputStream = JsonCheck.openAssetStream(fontAsset)
                    }
                    return finishRequest(inputStream, null)
                }
                // Uses contains, not endsWith, so any URL with "favicon.ico" anywhere in it gets
                // an empty body.
                reqUrl.contains(FAVICON_FILE) -> {
                    return finishRequest(null, null)
                }
                // Uses contains and ignores case, so ".png" anywhere in the URL takes this branch,
                // including "a.png?x=1". This branch always returns and never reaches the
                // first-load fallback below.
                reqUrl.contains(".png", true) || reqUrl.contains(".webp", true) -> {
                    // Matches names such as "/img/guide3.png" but not "/img/guide.png", because at
                    // least one digit is required. This check is case-sensitive. Matching requests
                    // are served from drawables, and a failed decode gives an empty stream.
                    val hasTinyMatch = Regex("/img/guide\\d+\\.png").containsMatchIn(reqUrl)
                    if (hasTinyMatch) {
                        buffer = compressResourceToPng(reqUrl)
                        return finishRequest(null, buffer)
                    }
                    val lexicon =
                        WelderexAppLexiconApi.getADict(WelderexAppEnvApi.atypeName + ".ui_resources")
                    buffer = lexicon?.searchByKeyForBuffer2(curRequestLocal)
                    if (null != buffer) {
                        return finishRequest(null, buffer)
                    }
                    // local URLs are not looked up in the app resource store
                    if (!reqUrl.startsWith(LOCAL_ORIGIN)) {
                        buffer =
                            AppResourceManager.instance.getAppResourceData2(
                                WelderexAppEnvApi.atypeId.toString(),
                                reqUrl, false
                            )
                    }
                    return finishRequest(null, buffer)
                }
            }

            // The same lexicon-then-store lookup as the image branch, applied to every other kind
            // of request. The lexicon is fetched again on each request.
            val uiResLexicon =
                WelderexAppLexiconApi.getADict(WelderexAppEnvApi.atypeName + ".ui_resources")
            buffer = uiResLexicon?.searchByKeyForBuffer2(curRequestLocal)
            if (null == buffer) {
                if (!reqUrl.startsWith(LOCAL_ORIGIN)) {
                    buffer =
                        AppResourceManager.instance.getAppResourceData2(
                            WelderexAppEnvApi.atypeId.toString(),
                            reqUrl, false
                        )
                }
            }

            if (null != buffer) {
                return finishRequest(null, buffer)
            }

            // Only the page's own document gets the fallback chain. Other requests that found
            // nothing fall through to the empty stream at the end.
            if (firstLoad) {
                if (null != assetsUri) {
                    inputStream = JsonCheck.openAssetStream(assetsUri)
                }

                if (null == inputStream && !html.isNullOrEmpty()) {
                    // Kotlin's toByteArray encodes as UTF-8 by default.
                    inputStream = ByteArrayInputStream(html.toByteArray())
                }

                if (null != inputStream) {
                    return inputStream
                }

                buffer = baseUiResLexicon.value?.searchByKeyForBuffer2(ERROR_PAGE)
                buffer?.let {
                    return ByteArrayInputStream(it)
                }
                return ByteArrayInputStream(byteArrayOf())
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }
        return finishRequest(inputStream, buffer)
    }

    /**
     * Returns at once if the user is already logged in. Otherwise it looks up
     * openWelderexAccountModule(Activity) by name at runtime and invokes it with the activity. A
     * missing method or an error thrown by the call is caught and logged.
     */
    @JavascriptInterface
    fun requestLogin(cdata: String?) {
        WelderexLogApi.error(getTagName(), "requestLogin() cdata=$cdata")
        if (WelderexAppAccountApi.isLogin()) {
            return
        }
        try {
            Class.forName("com.welderex.framework.api.WelderexAppAccountApi")
                .getMethod("openWelderexAccountModule", Activity::class.java)
                .invoke(null, activity)
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }

    }

    @JavascriptInterface
    fun requestNativePay(cdata: String?) {
        WelderexLogApi.error(getTagName(), "requestNativePay $cdata")
        activity?.launch {
            // Parsing happens inside the launched coroutine on the activity, not on the bridge
            // thread.
            val jsonObject = JSONObject(cdata!!)
            val grant = jsonObject.optString("grant")
            val quantity = jsonObject.optString("quantity")
            if (grant.length == 0) {
                return@launch
            }
        }
    }

    /**
     * Builds a label such as "v 3.2 (beta)" from the version and server tag. An empty tag gives "v
     * 3.2 " with a trailing space. The label is first set as the global appVersion and then passed
     * to refreshAppVersion as {"version": label}. Unlike the postJsCall methods, this calls
     * loadUrl directly, so it must run on the WebView's thread.
     */
    fun pushAppVersion() {
        //refresh app version
        try {
            val verTag: String? = WelderexAppEnvApi.serverTag
            val verSuffix: String = if (verTag.isNullOrEmpty()) {
                ""
            } else {
                "(" + WelderexAppEnvApi.serverTag + ")"
            }
            val version: String = "v ${WelderexAppEnvApi.version} $verSuffix"
            val job = "var appVersion = '${version}';"
            webView?.loadUrl("javascript:${job}")

            webView?.loadUrl(
                "javascript:" + "refreshAppVersion" + "(" + JSONObject().apply {
                    put("version", version)
                }.toString() + ");"
            )
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    @JavascriptInterface
    fun savePicture(cdata: String?) {
        WelderexLogApi.error(getTagName(), "savePicture $cdata")
        if (cdata.isNullOrEmpty() || activity == null) {
            return
        }
        try {
            // Parsing here makes malformed JSON fail before any permission request is made.
            val jsonObject = JSONObject(cdata)
            val imgData = jsonObject.optString("imgData")
            val imgUrl = jsonObject.optString("imgUrl")

            // Passes the activity, WRITE_EXTERNAL_STORAGE, a request code and a lambda that does
            // the saving to the permission API.
            WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                0x3e8,
                {
                    activity?.launch {
                        activity.let {
                            if (it is AppBaseActivity) {
                                // The loading panel is shown before the work and hidden after the
                                // try block, so it closes whether decoding fails or not.
                                it.showLoading(AppResources.Messages.promptLoading, true)
                            }
                        }

                        try {
                            val cdataJson = JSONObject(cdata)
                            val imgData = cdataJson.optString("imgData")
                            val imgUrl = cdataJson.optString("imgUrl")
                            if (imgData.isNotEmpty() || imgUrl.isNotEmpty()) {
                                // Inline data takes priority over the URL. Base64 decoding,
                                // downloading and bitmap decoding all run on Dispatchers.IO, so
                                // the activity's coroutine is not blocked.
                                val bitmap: Bitmap? = if (imgData.isNotEmpty()) {
                                    withContext(Dispatchers.IO) {
                                        val baseStr: String = "base64,"
                                        // Keeps only the text after the "base64," prefix, so
                                        // "data:image/png;base64,iVBOR..." is decoded from
                                        // "iVBOR...".
                                        val dataStr =
                                            imgData.substring(imgData.indexOf(baseStr) + baseStr.length)
                                        val data = Base64.decode(dataStr, Base64.DEFAULT)
                                        BitmapFactory.decodeByteArray(data, 0, data.size)
                                    }
                                } else {
                                    withContext(Dispatchers.IO) {
                                        val data =
                                            WelderexAppRequestApi.downloadFileRequest(imgUrl)
                                        if (data == null || data.isEmpty()) {
                                            null
                                        } else {
                                            BitmapFactory.decodeByteArray(data, 0, data.size)
                                        }
                                    }
                                }
                                // A download that returns nothing, or bytes that do not decode,
                                // gives a null bitmap and the failure toast. A decoded bitmap gets
                                // the success or failure toast depending on the gallery result.
                                if (bitmap == null) {
                                    WelderexAppUiApi.showToast(AppResources.Messages.saveImageFailed)
                                } else {
                                    val saved = WelderexAppUiApi.saveImageToGallery(bitmap)
                                    if (saved) {
                                        WelderexAppUiApi.showToast(AppResources.Messages.saveImageSucceeded)
                                    } else {
                                        WelderexAppUiApi.showToast(AppResources.Messages.saveImageFailed)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            WelderexLogApi.exception(getTagName(), e)
                        }

                        activity.let {
                            if (it is AppBaseActivity) {
                                it.hideLoading()
                            }
                        }
                    }
                }
            )
        } catch (e: Exception) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    /**
     * Accepts a "data" object of key/value pairs or a single "key"/"value" pair. Values are stored
     * as text, so {"data":{"n":5}} stores "5". Keys starting with "kc_" must hold objects. Each
     * such object gets "state" 2 and the current "modify_time" before it is stored as JSON text. A
     * "kc_" entry that is not an object gives null and is skipped.
     */
    @JavascriptInterface
    fun setStorage(cdata: String?) {
        WelderexLogApi.error(getTagName(), "setStorage():$cdata")
        try {
            if (!cdata.isNullOrEmpty()) {
                val jsonObject = JSONObject(cdata)
                val successCallback = jsonObject.optString("successCallback")
                if (jsonObject.has("data")) {
                    val dataJson = jsonObject.optJSONObject("data")
                    if (dataJson != null) {
                        val keys = dataJson.keys()
                        if (keys != null) {
                            while (keys.hasNext()) {
                                val key: String = keys.next()
                                var value: String? = null
                                if (key.startsWith("kc_")) {
                                    //为kc数据增加状态刷新
                                    val bookDetailObj = dataJson.optJSONObject(key)
                                    if (bookDetailObj != null) {
                                        bookDetailObj.put("state", 2)
                                        bookDetailObj.put("modify_time", WelderexAppEnvApi.ts)
                                    }
                                    value = bookDetailObj?.toString()
                                } else {
                                    // optString turns nested objects and arrays into their JSON
                                    // text, so getStorage can return them as strings.
                                    value = dataJson.optString(key)
                                }
                                if (value != null) {
                                    CacheStore.instance.putString(WEB_STORAGE_SPACE, key, value, null)
                                }
                            }
                        }
                    }
                } else if (jsonObject.has("key")) {
                    val key = jsonObject.optString("key")
                    val value = jsonObject.optString("value")
                    CacheStore.instance.putString(WEB_STORAGE_SPACE, key, value, null)
                }
                // Both request forms send {"status":"1"}, but only when a callback name was given.
                if (!successCallback.isNullOrEmpty()) {
                    val json = JSONObject()
                    json.put("status", "1")
                    postJsCallWithJson(successCallback, json)
                }
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    /**
     * Shares a link with title and description to the "wechat_friends" target. The image is
     * downloaded and decoded on Dispatchers.IO first. The icon is null when "img" is missing or
     * the download returns nothing, and the share still goes ahead with a null icon. Malformed
     * JSON is caught before any coroutine starts.
     */
    @JavascriptInterface
    fun sharePage(cdata: String?) {
        WelderexLogApi.error(getTagName(), "sharePage():$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(cdata)
            val shareLink = jsonObject.optString("url")
            val title = jsonObject.optString("title")
            val desc = jsonObject.optString("desc")
            val imgUrl = jsonObject.optString("img")

            activity?.launch {
                val icon = async(Dispatchers.IO) {
                    val data = WelderexAppRequestApi.downloadFileRequest(imgUrl)
                    if (data == null || data.isEmpty()) {
                        null
                    } else {
                        BitmapFactory.decodeByteArray(data, 0, data.size)
                    }
                }.await()
                WelderexAppShareApi.shareWebPage(
                    "wechat_friends",
                    activity,
                    title,
                    shareLink,
                    desc,
                    icon
                )
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }
    }

    /**
     * Loads the image the same way as savePicture, from inline base64 data first and otherwise by
     * URL, but without a permission step. It then shares the bitmap to "wechat_friends". A failed
     * load shows the share-failure toast, and the loading panel is hidden afterwards in every
     * case.
     */
    @JavascriptInterface
    fun sharePicture(cdata: String?) {
        WelderexLogApi.error(getTagName(), "sharePicture()")
        if (TextUtils.isEmpty(cdata)) {
            return
        }
        activity?.launch {
            activity.let {
                if (it is AppBaseActivity) {
                    it.showLoading(AppResources.Messages.promptLoading, true)
                }
            }
            try {
                val cdataJson = JSONObject(cdata)
                val imgData = cdataJson.optString("imgData")
                val imgUrl = cdataJson.optString("imgUrl")
                if (imgData.isNotEmpty() || imgUrl.isNotEmpty()) {
                    val bitmap: Bitmap? = if (imgData.isNotEmpty()) {
                        withContext(Dispatchers.IO) {
                            val baseStr: String = "base64,"
                            val dataStr =
                                imgData.substring(imgData.indexOf(baseStr) + baseStr.length)
                            val data = Base64.decode(dataStr, Base64.DEFAULT)
                            BitmapFactory.decodeByteArray(data, 0, data.size)
                        }
                    } else {
                        withContext(Dispatchers.IO) {
                            val data = WelderexAppRequestApi.downloadFileRequest(imgUrl)
                            if (data == null || data.isEmpty()) {
                                null
                            } else {
                                BitmapFactory.decodeByteArray(data, 0, data.size)
                            }
                        }
                    }

                    if (bitmap == null) {
                        WelderexAppUiApi.showToast(AppResources.Messages.shareImageFailed)
                    } else {
                        WelderexAppShareApi.shareImage("wechat_friends", activity, bitmap)
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(getTagName(), e)
            }

            activity.let {
                if (it is AppBaseActivity) {
                    it.hideLoading()
                }
            }
        }
    }

    /**
     * Reads "message" from cdata. runCatching turns null or malformed cdata into null, and an
     * empty result falls back to the default loading text. The panel is shown only when the
     * activity is an AppBaseActivity.
     */
    @JavascriptInterface
    fun showLoadingPanel(cdata: String?) {
        WelderexLogApi.error(getTagName(), "showLoadingPanel $cdata")
        activity?.launch {
            var message: String? = runCatching { JSONObject(cdata!!).optString("message") }.getOrNull()
            activity.let {
                if (it is AppBaseActivity) {
                    if (message.isNullOrEmpty()) {
                        message = it.getString(AppResources.Messages.promptLoading)
                    }
                    it.showLoadingMessage(message.toString(), true)
                }
            }
        }
    }

    /**
     * Shows the "message" text as a toast. An empty message or malformed JSON shows nothing.
     */
    @JavascriptInterface
    fun showNativeToast(cdata: String?) {
        WelderexLogApi.error(getTagName(), "showNativeToast():$cdata")
        if (cdata.isNullOrEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(cdata)
            val message = jsonObject.optString("message")
            if (!TextUtils.isEmpty(message)) {
                WelderexAppUiApi.showToast(message)
            }
        } catch (e: JSONException) {
            WelderexLogApi.exception(getTagName(), e)
        }

    }

    /**
     * Sends the raw response text as {"resp": cdata} to the page's onMiniProgramResp function. A
     * null response sends nothing.
     */
    fun notifyMiniProgramResp(cdata: String?) {
        WelderexLogApi.error(getTagName(), "onMiniProgramResp() cdata=$cdata")
        cdata?.let {
            val json = JSONObject()
            json.put("resp", cdata)
            postJsCallWithJson("onMiniProgramResp", json)
        }
    }

    @JavascriptInterface
    fun updateAppVersion() {
        WelderexLogApi.error(getTagName(), "updateAppVersion()")
        // Delegates to the request API's update routine; the page gets no callback.
        WelderexAppRequestApi.update()
    }

    @JavascriptInterface
    fun updateDialogDimAmount(cdata: String?) {
        WelderexLogApi.error(getTagName(), "updateDialogDimAmount $cdata")
        activity?.launch {
            val jsonObject = JSONObject(cdata!!)
            val dimAmount = jsonObject.optString("dimAmount")
        }
    }

    /**
     * Reports visibility to the page's onWebPageVisiable function as {"show":"1"} or {"show":"0"}.
     */
    fun notifyWebPageVisible(show: Boolean) {
        WelderexLogApi.error(getTagName(), "onWebPageVisiable() show=$show")
        val json = JSONObject()
        json.put("show", if (show) "1" else "0")
        postJsCallWithJson("onWebPageVisiable", json)
    }

    @JavascriptInterface
    fun closeCurrentActivity() {
        WelderexLogApi.error(getTagName(), "closeCurrentActivity")
    }

    /**
     * View.post runs the block on the UI thread. That lets these methods be called from the
     * JavaScript bridge thread, which is not the UI thread. It also keeps callbacks in the order
     * they were posted.
     */
    fun postJsCall(method: String) {
        webView?.post {
            runJsCall(this, method)
        }
    }

    fun postJsCallWithString(method: String, json: String) {
        webView?.post {
            runJsCallWithString(this, method, json)
        }
    }

    fun postJsCallWithJson(method: String, json: JSONObject) {
        webView?.post {
            runJsCallWithJson(this, method, json)
        }
    }

    fun getActivity() = activity

    fun getCurrentUrl() = currentUrl

    /**
     * Reading this value fetches the base lexicon on first access if it has not been fetched yet.
     */
    fun getBaseUiResLexicon(): LexiconDict? = baseUiResLexicon.value

    /**
     * Open so that subclasses can add their own teardown. The webView reference itself is left in
     * place.
     */
    open fun releaseWebView() {
        webView?.release()
    }

    fun setCurrentUrl(currentUrl: String?) {
        this.currentUrl = currentUrl
    }

    @JavascriptInterface
    fun onWebDialogShow(cData: String?) {
        WelderexLogApi.error(getTagName(), "onWebDialogShow $cData")
    }
}
