/*
 * Adapts PurchaseHub.handleResult to a six-argument function. handle and invoke both pass every
 * argument unchanged, together with this handler's hub, so the handler can be given wherever such
 * a callback function is expected.
 */
package welderex.hub

/**
 * 订单结果处理。
 */
internal class OrderResultHandler(
  private val hub: PurchaseHub,
) : (String?, Boolean, Int?, Boolean, List<String>?, Any?) -> Unit {

  fun handle(
    orderId: String?,
    success: Boolean,
    payType: Int?,
    isConsume: Boolean,
    inAppPurchaseData: List<String>?,
    extra: Any?,
  ) {
    PurchaseHub.handleResult(hub, orderId, success, payType, isConsume, inAppPurchaseData, extra)
  }

  override fun invoke(
    orderId: String?,
    success: Boolean,
    payType: Int?,
    isConsume: Boolean,
    inAppPurchaseData: List<String>?,
    extra: Any?,
  ) {
    handle(orderId, success, payType, isConsume, inAppPurchaseData, extra)
  }
}
