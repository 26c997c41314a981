/*
 * Connects a WebView page to native code. The page calls the @JavascriptInterface methods
 * (getCode, login, clockin, feedback), and results go back through postJsCallWithJson as calls to
 * a JavaScript function named by the page. interceptRequest answers intercepted web requests with
 * JSON from native request APIs and always returns a stream, empty on failure, unless the URL is
 * null or empty. Two callback names are kept as state. getCode stores successCallback. When the
 * user is not logged in, login stores pendingLoginCallback, and flushPendingLogin later reports
 * isLogin=1 to it and clears it.
 */
package welderex.hub

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLearningApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi
import java.io.ByteArrayInputStream
import java.io.InputStream
import org.json.JSONObject

/**
 * JavaScript 与 Android 原生代码通信的桥梁
 */
class JsBridge(activity: AppDispatcherActivity?) : WebJsInterface(activity) {

    /**
     * Function name taken from getCode's JSON. It is exposed through the getter and setter for
     * whoever handles the scan result.
     */
    private var successCallback: String? = null
    /**
     * Starts empty, which flushPendingLogin treats the same as null, so nothing is pending at
     * first.
     */
    private var pendingLoginCallback: String? = ""

    fun getSuccessCallback(): String? = successCallback

    fun setSuccessCallback(callback: String?) {
        successCallback = callback
    }

    fun getPendingLoginCallback(): String? = pendingLoginCallback

    fun setPendingLoginCallback(callback: String?) {
        pendingLoginCallback = callback
    }

    /**
     * 处理 Web 请求拦截
     */
    fun interceptRequest(scheme: String?, path: String? = null): InputStream? {
        WelderexLogApi.debug(getTagName(), "interceptWelderexRequest() url=$scheme")
        // Only this case returns null. Every other path, including failures, returns a stream.
        if (scheme.isNullOrEmpty()) return null
        var inputStream: InputStream? = null
        try {
            var jsonResult: String? = null
            if (scheme.contains("recitewords.php")) {
                if (scheme.contains("action=getstatus")) {
                    jsonResult = WelderexAppRequestApi.checkInCampRequestRegisterData()
                } else if (scheme.contains("action=updatelistId")) {
                    val uri = Uri.parse(scheme)
                    val grade = uri.getQueryParameter("grade")
                    // Read before the update so that a change of word list can be detected
                    // afterwards.
                    val oldListId = WelderexAppLearningApi.getCheckInCampRegisterInfo()?.optString("list_id")

                    jsonResult = WelderexAppRequestApi.checkInCampUpdateGrade(path, grade ?: "")

                    // 判断是否更新了新词单
                    jsonResult?.let { result ->
                        val dataJson = JsonCheck.parseJsonObject(result)

                        // Only a successful state of 1 with a list_id different from the old one
                        // clears the review data and refreshes the page.
                        if ((dataJson?.optInt("state") == 1) && dataJson.optString("list_id") != oldListId) {
                            WelderexAppLearningApi.clearUserCheckinCampReviewData()
                            val reviewData = JSONObject()
                            var todayTimes = 0
                            var todayMax = 0
                            WelderexAppLearningApi.getUserCheckinCampProgress()?.let { progress ->
                                if (progress.contains("_")) {
                                    // Progress is stored as "times_max". For example, "3_10" gives
                                    // todaytimes 3 and todaymax 10, and "3_x" gives 3 and 0. A
                                    // value without an underscore leaves both at 0.
                                    progress.split("_").let { progressData ->
                                        todayTimes = progressData.getOrNull(0)?.toIntOrNull() ?: 0
                                        todayMax = progressData.getOrNull(1)?.toIntOrNull() ?: 0
                                    }
                                }
                            }
                            reviewData.put("todaytimes", todayTimes)
                            reviewData.put("todaymax", todayMax)
                            postJsCallWithJson("refreshHtml", reviewData)
                        }
                    }
                }
            } else {
                val uri = Uri.parse(scheme)
                val api = uri.lastPathSegment
                val domain = uri.pathSegments[0] + "."

                // 截取最后一段路径及其后一个字符作为接口名
                var webApi = ""
                api?.let { webApi = scheme.substring(scheme.indexOf(it), it.length + scheme.indexOf(it) + 1) }

                WelderexLogApi.debug(
                    getTagName(),
                    "interceptWelderexRequest() domain=$domain api=$webApi pathSegment=${uri.pathSegments.joinToString(" ")}}"
                )

                // The query parameters travel as a function that fills a JSONObject, not as a
                // ready-made map.
                jsonResult = WelderexAppRequestApi.stringRequest(domain, webApi, QueryParamsCallback(uri.queryParameterNames, uri))
            }
            // Json data default value is empty string
            inputStream = ByteArrayInputStream((jsonResult ?: "").toByteArray())
        } catch (throwable: Exception) {
            WelderexLogApi.exception(getTagName(), throwable)
        }

        // Reached after any caught exception, because inputStream is assigned only as the last
        // step of the try.
        if (inputStream == null) {
            WelderexLogApi.error(getTagName(), "handlerWelderexRequest() url=$scheme data is null!")
            inputStream = ByteArrayInputStream("".toByteArray())
        }
        return inputStream
    }

    /**
     * 申请相机权限后启动二维码扫描
     *
     * @param cdata 需包含successCallback字段表示成功回调函数
     * <pre>
     *     {
     *       "successCallback": "函数名"
     *     }
     * </pre>
     */
    @JavascriptInterface
    fun getCode(cdata: String) {
        WelderexLogApi.dLog("${getTagName()}->getCode() cdata=$cdata")
        try {
            // optString yields "" when the key is missing. Malformed cdata throws and is only
            // logged.
            successCallback = JSONObject(cdata).optString("successCallback")
            // Without an activity nothing happens, and the callback name is still stored.
            getActivity()?.let { activity ->
                WelderexAppPermissionApi.doSomethingWithCheckPermissionInActivity(
                    activity,
                    Manifest.permission.CAMERA,
                    1004,
                    {
                        val intent = Intent()
                        // Limits the implicit intent to this app's own package.
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.qrcode.scanning")
                        activity.startActivityForResult(intent, 1002)
                    },
                    null
                )
            }
        } catch (throwable: Throwable) {
            WelderexLogApi.error(getTagName(), "getCode: onFailure $throwable")
        }
    }

    /**
     * 判定用户是否已经登陆了。若已登陆，通过成功回调回传登陆状态；否则启动登陆并记下回调
     *
     * @param cdata 包含成功回调函数
     * <pre>
     *     {
     *       "successCallback": "函数名"
     *     }
     * </pre>
     */
    @JavascriptInterface
    fun login(cdata: String) {
        WelderexLogApi.dLog("${getTagName()}->login() cdata=$cdata")
        try {
            // This local shadows the field, so login never changes successCallback.
            val successCallback = JSONObject(cdata).optString("successCallback")
            if (WelderexAppAccountApi.isLogin()) {
                val jsonObject = JSONObject()
                // The flag is sent as the string "1", not a number, and flushPendingLogin sends it
                // the same way.
                jsonObject.put("isLogin", "1")
                postJsCallWithJson(successCallback, jsonObject)
            } else {
                AppBaseApplication.Companion.getInstance().startLogin(getActivity())
                // Stored only when not logged in, overwriting any earlier pending callback.
                pendingLoginCallback = successCallback
            }
        } catch (throwable: Throwable) {
            WelderexLogApi.exception(getTagName(), throwable)
        }
    }

    /**
     * 打卡：新词未学完时跳转到考试概览页
     *
     * @param cdata 仅用于日志
     */
    @JavascriptInterface
    fun clockin(cdata: String?) {
        try {
            val oldListId = WelderexAppLearningApi.getCheckInCampRegisterInfo()?.optString("list_id")
            WelderexLogApi.error(getTagName(), "clockin() cdata=" + cdata + " textbookId=" + oldListId)
            // Returns silently when registration info or its list_id is missing.
            if (oldListId.isNullOrEmpty()) {
                return
            }

            if (WelderexAppLearningApi.isCheckinCampNewWordsLearned()) {
                WelderexLogApi.uLog("[bdc] clockin() isCheckinCampNewWordsLearned=true")
            } else {
                // With no activity, the exam overview is simply not opened.
                val activity = getActivity() ?: return
                val intent = Intent()
                intent.setPackage(activity.packageName)
                intent.setAction("action.dict.bdc.exam.overview")
                // The register info's list_id is passed as the textbook id.
                intent.putExtra("extra_textbook_id", oldListId)
                activity.startActivity(intent)
            }
        } catch (throwable: Throwable) {
            WelderexLogApi.exception(getTagName(), throwable)
        }
    }

    /**
     * 启动意见反馈页面
     *
     * @param cdata 仅用于日志
     */
    @JavascriptInterface
    fun feedback(cdata: String?) {
        WelderexLogApi.error(getTagName(), "feedback() cdata=$cdata")
        try {
            getActivity()?.let { activity ->
                val intent = Intent()
                intent.setPackage(activity.packageName)
                intent.setAction("action.dict.feedback.input")
                activity.startActivity(intent)
            }
        } catch (throwable: Throwable) {
            WelderexLogApi.exception(getTagName(), throwable)
        }
    }

    override fun releaseWebView() {
        // Safe call, so nothing happens when no WebView is attached.
        webView?.release()
    }

    /**
     * 向请求参数中添加查询参数的回调函数
     */
    private class QueryParamsCallback(private val keys: Set<String>, private val uri: Uri) :
        Function1<JSONObject, Unit> {
        override fun invoke(jsonObject: JSONObject) {
            addQueryParams(jsonObject)
        }

        private fun addQueryParams(jsonObject: JSONObject) {
            for (key in keys) {
                // For a repeated key, getQueryParameter returns only the first value.
                jsonObject.put(key, uri.getQueryParameter(key))
            }
            // 添加 ts 时间戳
            jsonObject.put("ts", WelderexAppEnvApi.getTs())
        }
    }

    /**
     * Delivers a login result that login deferred. A null or empty callback does nothing. Clearing
     * it afterwards makes a second call a no-op.
     */
    fun flushPendingLogin() {
        // 判断是否存在登陆回调
        if (pendingLoginCallback.isNullOrEmpty()) return

        // 将值回传给js
        val loginData = JSONObject()
        loginData.put("isLogin", "1")
        postJsCallWithJson(pendingLoginCallback ?: "", loginData)
        pendingLoginCallback = null
    }
}
