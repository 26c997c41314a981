/*
 * Places a goods order for a product, count and ext field, then opens Alipay or WeChat Pay with
 * the returned order data or reports the outcome. The order comes back synchronously from
 * orderForGoods before any branch runs.
 */
package welderex.hub

import androidx.fragment.app.FragmentActivity
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.log.api.WelderexLogApi

/**
 * 商品支付动作。
 */
internal class GoodsOrderPayAction(
    private val productId: String,
    private val productCount: Int,
    private val productExt: String,
    private val payType: String,
    private val hub: PurchaseHub,
    private val activity: FragmentActivity,
) : () -> Unit {
    override fun invoke() {
        val order = WelderexAppRequestApi.orderForGoods(
            productId,
            productCount,
            productExt,
            payType
        )
        // A missing orderData means the request failed, so the server message is shown and no
        // payment starts.
        if (order.orderData == null) {
            WelderexLogApi.eLog("startPay() order.php request error orderData=${order.orderData} state=${order.state} msg=${order.msg}!")
            WelderexAppUiApi.showToast(order.msg)
            return
        }
        val content = order.orderData?.optString("content")
        // Non-empty content means a third-party payment must be opened. The order id is stored on
        // the hub first so the payment result can use it, and only alipay and wxpay are
        // dispatched.
        if (!content.isNullOrEmpty()) {
            WelderexLogApi.nLog("startPay() order.php success open third pay ctype=${payType}")
            PurchaseHub.setOrderId(hub, order.orderId)
            when (payType) {
                "alipay" -> hub.payAlipay(activity, order.orderData!!)
                "wxpay" -> hub.payWeChat(activity, order.orderData!!)
            }
            return
        } else {
            // Empty content with state 4 is reported to the hub as a success with no order id; any
            // other state shows a generic error.
            if (order.state == 4) {
                PurchaseHub.handleResult(hub, null, true)
            } else {
                WelderexLogApi.eLog("startPay() order.php request error content=${content}!")
                WelderexAppUiApi.showToast(PayResources.Strings.orderRequestError)
            }
        }
    }
}
