package welderex.hub

import com.welderex.framework.base.AppBaseApplication
import com.huawei.hms.iap.IapClient

/**
 * 购买后续动作。
 */
internal class PurchasePostActionTwo(
    private val hub: PurchaseHub,
    private val client: IapClient,
    private val payType: Int,
    private val productId: String,
) : () -> Unit {
    override fun invoke() {
        // The hub must hold an order id when this runs, or the !! throws.
        val orderId = PurchaseHub.getOrderId(hub)!!
        PurchaseHub.completePurchase(hub, client, payType, productId, orderId, null)
        // Clears the pending action after the purchase is completed.
        AppBaseApplication.getInstance().setPendingAction(null, null)
    }
}
