/*
 * Requests an order for one product or a list of products, using the pay type, remark and
 * agreement options. The returned order data goes to the hub's payment method for that channel.
 * The order id and pay type are stored on the hub before dispatch so later results can use them.
 * When no payment needs opening, the outcome is either reported straight to the hub or shown as an
 * error toast.
 */
package welderex.hub

import androidx.fragment.app.FragmentActivity
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray

/**
 * 正常支付动作。
 */
internal class OrderPayAction(
    private val productId: String?,
    private val payType: String,
    private val remark: String?,
    private val includeRewardVideo: Boolean?,
    private val productExts: JSONArray?,
    private val skipProductExts: Boolean,
    private val alipayAgreementUrl: String?,
    private val wxpayAgreementUrl: String?,
    private val productIds: List<String>?,
    private val hub: PurchaseHub,
    private val activity: FragmentActivity,
) : () -> Unit {
    override fun invoke() {
        // A non-empty productId takes priority. Otherwise productIds must be non-null, or the !!
        // throws NullPointerException. Example: productId "" with productIds [a, b] uses the list
        // overload.
        val order = when {
            !productId.isNullOrEmpty() -> WelderexAppRequestApi.order(
                productId,
                payType,
                remark,
                includeRewardVideo,
                productExts,
                skipProductExts,
                alipayAgreementUrl,
                wxpayAgreementUrl
            )

            else -> WelderexAppRequestApi.order(
                productIds!!,
                payType,
                remark,
                includeRewardVideo,
                productExts,
                skipProductExts,
                alipayAgreementUrl,
                wxpayAgreementUrl
            )
        }
        WelderexLogApi.nLog("startPay() orderDialog?.dismiss()")
        // With no orderData, the server message is shown and nothing is stored on the hub.
        if (order.orderData == null) {
            WelderexLogApi.eLog("startPay() order.php request error orderData is null state=${order.state} msg=${order.msg}!")
            WelderexAppUiApi.showToast(order.msg)
            return
        }
        val content = order.orderData?.optString("content")
        if (!content.isNullOrEmpty()) {
            WelderexLogApi.nLog("startPay() order.php success open third pay ctype=${payType}")
            PurchaseHub.setOrderId(hub, order.orderId)
            PurchaseHub.setPayType(hub, payType)
            // The agreement types reuse the plain Honor and Huawei handlers. Both vivo types go to
            // payVivo along with the type string. An unlisted payType opens nothing; only the
            // order id and pay type stay stored.
            when (payType) {
                "googleplay" -> hub.payGooglePlay(activity, order.orderData!!)
                "wxpay" -> hub.payWeChat(activity, order.orderData!!)
                "vivowxpay", "vivoalipay" -> PurchaseHub.payVivo(hub, activity, payType, order.orderData!!)
                "alipay" -> hub.payAlipay(activity, order.orderData!!)
                "huaweipay" -> hub.payHuawei(activity, order.orderData!!)
                "honorpay" -> hub.payHonor(activity, order.orderData!!)
                "alipay_agreement" -> hub.payAlipayAgreement(activity, order.orderData!!)
                "wxpay_agreement" -> hub.payWeChatAgreement(activity, order.orderData!!)
                "nowwxpay" -> hub.payNowWeChat(activity, order.orderData!!)
                "honor_agreement" -> hub.payHonor(activity, order.orderData!!)
                "huawei_agreement" -> hub.payHuawei(activity, order.orderData!!)
            }
            return
        } else {
            // Empty content with state 4 is reported as a success with no order id, skipping any
            // payment screen.
            if (order.state == 4) {
                PurchaseHub.handleResult(hub, null, true)
            } else {
                WelderexLogApi.eLog("startPay() order.php request error content=${content}!")
                WelderexAppUiApi.showToast(PayResources.Strings.orderRequestError)
            }
        }
    }
}
