/*
 * Re-reports the captured order to the hub as a successful result; no extra value is passed.
 */
package welderex.hub

/**
 * 可重试支付动作。
 */
internal class RetryPayAction(
    private val hub: PurchaseHub,
    private val orderId: String?,
    private val payType: Int?,
    private val isConsume: Boolean,
    private val inAppPurchaseData: List<String>?,
) : () -> Unit {
    override fun invoke() {
        PurchaseHub.handleResult(hub, orderId, true, payType, isConsume, inAppPurchaseData)
    }
}
