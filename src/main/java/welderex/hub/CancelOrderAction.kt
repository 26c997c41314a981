package welderex.hub

import com.welderex.framework.api.WelderexAppRequestApi

/**
 * 取消订单动作。
 */
internal class CancelOrderAction(
    private val orderId: String,
) : () -> Unit {
    override fun invoke() {
        // Cancels the captured order through WelderexAppRequestApi. Nothing is returned.
        WelderexAppRequestApi.cancelOrder(orderId)
    }
}
