package welderex.hub

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.network.pojo.AppOrderListBean
import com.welderex.log.api.WelderexLogApi
import com.welderex.plugin.zhy.huaweiapi.IapRequestHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * One payment: it holds the order being paid and its pay type, opens the pay channel with the
 * order's data and settles the result. A paid order is confirmed with the pay server, whose answer
 * (the user's paid orders) is stored; an unpaid one is cancelled there.
 */
class PurchaseHub {
    val TAG: String = "PurchaseHub"

    /**
     * Set through the companion's setOrderId before paying. A null or empty id settles as unpaid
     * with nothing cancelled.
     */
    private var orderId: String? = null
    private var payType: String? = null

    /** A pay page that closed without paying leaves the order unpaid. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A RESULT_OK does nothing here. Otherwise the pending action is cleared and the order is
        // settled as unpaid.
        if (resultCode != Activity.RESULT_OK) {
            AppBaseApplication.getInstance().setPendingAction(null, null)
            handleResult(this, orderId, false)
        }
    }

    fun payAlipay(activity: FragmentActivity, orderData: JSONObject) {
        // payV2 returns the pay flow's result map, so the order is settled right after it. Only a
        // resultStatus of "9000" counts as paid.
        val result = PayTask(activity).payV2(orderData.optString("content"), true)
        OrderResultHandler(this)(orderId, result["resultStatus"] == "9000", null, false, null, result)
    }

    /**
     * Agreement pay runs the same flow as a one-off Alipay payment.
     */
    fun payAlipayAgreement(activity: FragmentActivity, orderData: JSONObject) = payAlipay(activity, orderData)

    /** WeChat answers later, on its result screen; a request it does not take leaves the order unpaid. */
    fun payWeChat(activity: FragmentActivity, orderData: JSONObject) {
        // Content that isn't a JSON object leaves every request field "" instead of throwing.
        val content = runCatching { JSONObject(orderData.optString("content")) }.getOrElse { JSONObject() }
        val req = PayReq().apply {
            appId = content.optString("appid")
            partnerId = content.optString("partnerid")
            prepayId = content.optString("prepayid")
            packageValue = content.optString("package")
            nonceStr = content.optString("noncestr")
            timeStamp = content.optString("timestamp")
            sign = content.optString("sign")
        }
        // A sent request settles nothing here; only a refused one settles as unpaid at once.
        if (!WXAPIFactory.createWXAPI(activity, req.appId, true).sendReq(req)) {
            OrderResultHandler(this)(orderId, false, null, false, null, null)
        }
    }

    fun payWeChatAgreement(activity: FragmentActivity, orderData: JSONObject) = payWeChat(activity, orderData)

    fun payNowWeChat(activity: FragmentActivity, orderData: JSONObject) = payWeChat(activity, orderData)

    /** Honor IAP is not in this build: the order stays unpaid. */
    fun payHonor(activity: FragmentActivity, orderData: JSONObject) {
        WelderexLogApi.wLog("[pay] payHonor() orderId=$orderId Honor IAP is not available")
        OrderResultHandler(this)(orderId, false, null, false, null, null)
    }

    /** Google Play billing is not in this build: the order stays unpaid. */
    fun payGooglePlay(activity: FragmentActivity, orderData: JSONObject) {
        WelderexLogApi.wLog("[pay] payGooglePlay() orderId=$orderId Google Play billing is not available")
        OrderResultHandler(this)(orderId, false, null, false, null, null)
    }

    /**
     * Huawei IAP: the product's owned purchases are checked first (a consumable left over is
     * consumed, an owned product or subscription is settled as paid); then the purchase page opens.
     */
    fun payHuawei(activity: FragmentActivity, orderData: JSONObject) {
        val client = Iap.getIapClient(activity)
        val productId = orderData.optString("productId")
        val priceType = orderData.optInt("priceType")
        val type = orderData.optString("type")
        val purchase = PurchaseIntentAction(activity, client, productId, type, priceType, this)
        // A null continuation token asks for the first page of owned purchases. purchase is handed
        // as onComplete, to open the purchase page after the check.
        queryOwnedPurchases(this, client, priceType, productId, orderId, null, purchase)
    }

    companion object {
        fun setOrderId(hub: PurchaseHub, orderId: String?) {
            hub.orderId = orderId
        }

        fun getOrderId(hub: PurchaseHub): String? = hub.orderId

        fun setPayType(hub: PurchaseHub, payType: String) {
            hub.payType = payType
        }

        /** The vivo pay SDK is not in this build: the order stays unpaid. */
        fun payVivo(hub: PurchaseHub, activity: FragmentActivity, payType: String, orderData: JSONObject) {
            WelderexLogApi.wLog("[pay] payVivo() orderId=${hub.orderId} payType=$payType vivo pay is not available")
            handleResult(hub, hub.orderId, false)
        }

        /** After the Huawei purchase page: the purchase is looked for among the owned ones; none found is unpaid. */
        fun completePurchase(hub: PurchaseHub, client: IapClient, priceType: Int, productId: String, orderId: String, continuationToken: String?) {
            // The query continues from continuationToken. If the check settles nothing, the lambda
            // settles the order as unpaid with its priceType.
            queryOwnedPurchases(hub, client, priceType, productId, orderId, continuationToken) {
                handleResult(hub, orderId, false, priceType)
            }
        }

        fun queryOwnedPurchases(
            hub: PurchaseHub, client: IapClient, priceType: Int, productId: String, orderId: String?,
            continuationToken: String?, onComplete: (() -> Unit)?,
        ) {
            IapRequestHelper.obtainOwnedPurchases(
                client, priceType, continuationToken,
                OwnedPurchasesCallback(productId, priceType, continuationToken, hub, orderId, client, onComplete)
            )
        }

        /**
         * Settles a payment. Unpaid: the order is cancelled on the pay server. Paid: the pay server
         * is asked for the user's paid orders (with the store's purchase records when there are
         * any), and the ones it confirms are stored; when it can't be reached, the user may ask
         * again.
         */
        fun handleResult(
            hub: PurchaseHub, orderId: String?, success: Boolean, payType: Int? = null, isConsume: Boolean = false,
            inAppPurchaseData: List<String>? = null, extra: Any? = null,
        ) {
            // ctype is the hub's payType text. priceType is this call's payType argument, a
            // separate value.
            WelderexLogApi.nLog("[pay] handleResult() orderId=$orderId success=$success ctype=${hub.payType} priceType=$payType")
            // An unpaid result only cancels the order, and with a null or empty orderId nothing is
            // sent.
            if (!success) {
                if (!orderId.isNullOrEmpty()) CancelOrderAction(orderId)()
                return
            }
            // The answer is returned directly, so handleResult waits here until the pay server
            // answers.
            val answer = WelderexAppRequestApi.jsonBeanRequest<AppOrderListBean>("pay.", "order.php?") { cdata ->
                cdata.put("action", "query")
                cdata.put("order_id", orderId)
                // Store purchase records are sent only when there are some, so the request carries
                // no purchases key for the other channels.
                if (inAppPurchaseData != null) cdata.put("purchases", JSONArray(inAppPurchaseData))
            }
            // State 1 stores the confirmed orders and -17 offers a retry. Any other state ends
            // here, with nothing stored or shown.
            if (answer.state == 1) {
                OrderCertHelper.saveOrderInfos(answer.orders)
            } else if (answer.state == -17) {
                val context = AppBaseApplication.getContext()
                // The retry repeats the request with the same orderId, priceType, isConsume and
                // purchase records.
                WelderexAppUiApi.showWelderexCommonDialog(
                    AppBaseApplication.getInstance().currentActivity(), null, context.getString(R.string.pay_confirm_failed),
                    context.getString(R.string.pay_retry), { RetryPayAction(hub, orderId, payType, isConsume, inAppPurchaseData)() },
                    context.getString(R.string.pay_cancel)
                )
            }
        }
    }
}
