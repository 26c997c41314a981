package com.welderex.framework.api

import android.content.Context
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import com.welderex.framework.repo.network.pojo.AppOrderBean
import org.json.JSONArray
import org.json.JSONObject
import welderex.hub.ApiUrlBuilder
import welderex.hub.CancelOrderCdataWriter
import welderex.hub.DownloadHelper
import welderex.hub.GoodsOrderCdataWriter
import welderex.hub.NetRequestHelper
import welderex.hub.NetworkUtils
import welderex.hub.OrderCouponCdataWriter
import welderex.hub.RequestHelper
import welderex.hub.StatusQueryCdataBuilder
import welderex.hub.UpdateListIdCdataBuilder

/**
 * The framework's request facade.
 */
class WelderexAppRequestApi {
    companion object {
        /** The file at [url], whole; null when the request fails or is not a success. */
        fun downloadFileRequest(url: String): ByteArray? = NetRequestHelper.requestNetFile(url, progress = null)

        /** Hands the file to the system's download manager; false when it can't be queued. */
        fun startDownload(url: String?, fileName: String?): Boolean = DownloadHelper.startDownload2(url, fileName)

        fun isWifiAvailable(ctx: Context): Boolean = NetworkUtils.isWifiConnected(ctx)

        /** The answer's text of a plain (unsealed when not [isEncrypt]) request to [url]; posted when [cdata] is given. */
        fun stringRequest(url: String, cdata: String?, isEncrypt: Boolean): String? =
            if (cdata == null) NetRequestHelper.requestNetData(url, isEncrypt, false) else NetRequestHelper.requestNetData(url, cdata, isEncrypt, true)

        /** As [request], to [path] on the [domain] server. */
        inline fun <reified T : AppBaseRequestBean> jsonBeanRequest(domain: String, path: String, body: (JSONObject) -> Unit): T =
            request(ApiUrlBuilder.buildDictUrl(domain, path, WelderexAppEnvApi.getTs()), body)

        /**
         * Posts the logged-in user, the client id, the common params and what [body] writes to
         * [url], and reads the answer as a T. When nothing usable comes back (no client id, a
         * refused or failed call, an unreadable answer) the T has state -17.
         */
        inline fun <reified T : AppBaseRequestBean> request(url: String, body: (JSONObject) -> Unit = {}): T {
            val bean: T? = userCdata()?.let { cdata ->
                body(cdata)
                RequestHelper.requestServerData2(T::class.java, cdata, url)
            }
            return bean ?: T::class.java.newInstance().also { it.state = -17 }
        }

        /** The logged-in user, the client id and the common params; null when the app has no client id. */
        @PublishedApi
        internal fun userCdata(): JSONObject? {
            val cid = WelderexAppEnvApi.getClientId()
            if (cid.isEmpty()) return null
            val cdata = JSONObject()
            val user = WelderexAppAccountApi.getLoginUserInfo()
            if (user != null && !user.uid.isNullOrEmpty() && user.uid != "0") {
                cdata.put("uid", user.uid)
                cdata.put("auth", user.auth)
                cdata.put("mob", user.mobile)
            }
            cdata.put("cid", cid)
            ApiUrlBuilder.addCommonParams(cdata)
            return cdata
        }

        /** Asks the grant server for the app's trial period for the user [uid] with [auth]; [auto] when no user asked. */
        fun experience(auto: Boolean, uid: String?, auth: String?): AppBaseRequestBean =
            jsonBeanRequest("grant.", "experience.php?") { cdata ->
                cdata.put("uid", uid)
                cdata.put("auth", auth)
                cdata.put("auto", if (auto) 1 else 0)
            }

        /** Starts the app's data sync after a login. */
        fun appDataSync() {
            welderex.hub.ApiRequestHelper.syncAppData()
        }
    

        /** Uploads the app's usage statistics [data]; true when the server took them. */
        fun uploadAppStatisticData(data: org.json.JSONArray): Boolean =
            jsonBeanRequest<AppBaseRequestBean>("log.", "statistic.php?", welderex.hub.UploadStatisticsCdataBuilder(data)).state == 1

        /** Saves the file at [url] to [filePath]; the path when saved, "" otherwise. [isDsdJpeg]: a framed image, unwrapped on saving. */
        fun downloadFileRequest(url: String, filePath: String, progress: ((Long, Long) -> Unit)?, isDsdJpeg: Boolean): String =
            NetRequestHelper.requestNetFile(url, filePath, isDsdJpeg, progress) ?: ""

        /** Saves the file at [url] to [savePath]; the saved path, or null when it failed. */
        fun downloadFileRequest(url: String?, savePath: String): String? = NetRequestHelper.requestNetFile(url, savePath, progress = null)

        /**
         * The user's check-in camp registration (its status) from the cms server: its answer's
         * text, null when it failed; an answer with state 1 is kept as the user's registration.
         */
        fun checkInCampRequestRegisterData(): String? =
            stringRequest("cms.", "recitewords.php?", StatusQueryCdataBuilder(null)).also { keepCheckInCampInfo(it) }

        /**
         * Asks the pay server for the limited-time offer [nid]'s coupon on [grant] and keeps what
         * it made (JSON) under the key-value 1203; an empty value when it made none.
         */
        fun genCoupon(nid: String, grant: String) {
            val bean = jsonBeanRequest<com.welderex.framework.repo.network.pojo.GenCouponBean>("pay.", "coupon.php?", welderex.hub.CouponDilateFiller(nid, grant, false, null, null))
            welderex.hub.DbPreference.put(0, "1203", if (bean.state == 1) WelderexAppJsonApi.toJsonString(bean) else "")
        }

        fun cancleDownload(url: String?) = DownloadHelper.cancelDownloads(url)

        fun isInDownloadQueue(url: String?): Boolean = DownloadHelper.isInDownloadQueue2(url)

        /** Polls the download of [url] every [period] ms after [delay] ms: its progress, and [onFinished] until it answers false. */
        fun registerDownloadProgressUpdate(period: Long, delay: Long, url: String?, onProgress: (String, Int) -> Unit, onFinished: (String) -> Boolean) =
            DownloadHelper.startProgressTimer(period, delay, url, onProgress, onFinished)

        fun unregisterDownloadProgressUpdate() = DownloadHelper.stopProgressTimer()

        /**
         * Posts the logged-in user, the client id, the common params and what [body] writes to
         * [api] on the [domain] server; the answer's text, null when it failed.
         */
        fun stringRequest(domain: String, api: String, body: (JSONObject) -> Unit): String? {
            val cdata = userCdata() ?: return null
            body(cdata)
            return RequestHelper.requestServerData2(String::class.java, cdata, ApiUrlBuilder.buildDictUrl(domain, api, WelderexAppEnvApi.getTs()))
        }

        /** The app updates through its store: opens the store's page of the app. */
        fun update() = welderex.hub.SpreadManager.openMarket2()

        /**
         * Moves the user's check-in camp (of the notice [nid]) to the word list of [grade]; the
         * answer's text, null when it failed (or the app has no client id). An answer with state 1
         * is kept as the registration.
         */
        fun checkInCampUpdateGrade(nid: String?, grade: String): String? =
            stringRequest("cms.", "recitewords.php?", UpdateListIdCdataBuilder(nid, grade)).also { keepCheckInCampInfo(it) }

        private fun keepCheckInCampInfo(answer: String?) {
            if (answer != null && welderex.hub.JsonCheck.parseJsonObject(answer)?.optInt("state") == 1) {
                welderex.hub.FrameworkPrefDelegate.putValue(WelderexAppLearningApi.checkInCampInfoKey(), answer)
            }
        }
    

        /** Creates the order for [productId] paid by [payType] on the pay server. */
        fun order(
            productId: String, payType: String, quantity: String?, unlimited: Boolean?, coupons: JSONArray?,
            upcoupon: Boolean, upcouponCert: String?, appcoupon: String?,
        ): AppOrderBean = order(listOf(productId), payType, quantity, unlimited, coupons, upcoupon, upcouponCert, appcoupon)

        /**
         * Creates one order for all of [productIds] (the grants bought) paid by [payType], with the
         * given coupon [appcoupon] or else the limited-time offer's ([OrderCouponCdataWriter]).
         */
        fun order(
            productIds: List<String>, payType: String, quantity: String?, unlimited: Boolean?, coupons: JSONArray?,
            upcoupon: Boolean, upcouponCert: String?, appcoupon: String?,
        ): AppOrderBean = jsonBeanRequest("pay.", "order.php?",
            OrderCouponCdataWriter(productIds, payType, quantity, coupons, unlimited, upcoupon, upcouponCert, appcoupon))

        /** Creates the order for [count] of the goods [productId], sent to the address [ext]. */
        fun orderForGoods(productId: String, count: Int, ext: String, payType: String): AppOrderBean =
            jsonBeanRequest("pay.", "order.php?", GoodsOrderCdataWriter(payType, productId, count, ext))

        /** Asks the pay server to cancel the order. */
        fun cancelOrder(orderId: String) {
            jsonBeanRequest<AppBaseRequestBean>("pay.", "order.php?", CancelOrderCdataWriter(orderId))
        }
    
    }
}
