/*
 * Posts a JSON body to a URL and turns the reply into the reified type T, but only once a per-URL
 * call-limit check passes and the user has accepted the privacy protocol. Refusals, empty replies
 * and parse failures all return null. Only a non-null result is reported to ApiRequestHelper as a
 * success.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestClient
import org.json.JSONObject

class RequestHelper {
    companion object {
        private val tag by lazy { RequestHelper::class.simpleName }

        /**
         * Posts [cdata] to [url]. The result is the raw bytes, the response text or the parsed JSON,
         * depending on [T]; null when the call is not allowed, the response is empty or parsing fails.
         */
        inline fun <reified T> requestServerData2(classOfT: Class<T>, cdata: JSONObject, url: String, ts: String? = null): T? {
            val data = cdata.toString()
            if (url.isEmpty()) {
                return null
            }
            // The checks run in order: empty URL, then the call limit, then protocol agreement.
            // The first one that fails returns null, and no request is sent.
            if (!ApiRequestHelper.onApiCallLimitedCheck(url)) {
                WelderexLogApi.wLog("[free] onApiCallLimitedCheck() failed url=$url")
                return null
            }
            if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
                WelderexLogApi.wLog("[protocol] user has not agreed to the welderex privacy policy. url=$url")
                return null
            }
            // T picks the path: ByteArray gets raw bytes, String gets the reply text unchanged,
            // and any other type is parsed from the text by Moshi.
            val result: T? = if (T::class.java == ByteArray::class.java) {
                WelderexRequestClient.requestNetBuffer(url, data, true, true) as T?
            } else {
                val sdata = WelderexRequestClient.requestNetData(url, data, true, true)
                if (sdata.isNullOrEmpty()) {
                    null
                } else if (T::class.java == String::class.java) {
                    sdata as T?
                } else {
                    try {
                        runCatching {
                            // nullSafe turns a JSON null into a null result; other parse errors
                            // are logged by onFailure and become null through getOrNull.
                            WelderexAppJsonApi.moshi.adapter(T::class.java).nullSafe().fromJson(sdata)
                        }.onFailure {
                            WelderexLogApi.exception("WelderexAppJsonApi", it, "fromJson() jsonStr=$sdata type=${T::class.java}")
                        }.getOrNull()
                    } catch (e: Exception) {
                        WelderexLogApi.eLog(ApiRequestHelper.tag + "->requestServerData() url=$url cdata=$data sdata=$sdata")
                        WelderexLogApi.exception(ApiRequestHelper.tag, e)
                        null
                    }
                }
            }
            if (result != null) {
                ApiRequestHelper.onApiCallSuccess(url)
            }
            return result
        }
    }//end Companion
}//end RequestHelper
