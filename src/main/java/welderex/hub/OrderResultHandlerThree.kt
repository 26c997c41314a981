package welderex.hub

/**
 * 订单结果处理。
 */
internal class OrderResultHandlerThree(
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

  /**
   * Function-type entry. p1 to p6 map in order to orderId, success, payType, isConsume, purchase
   * data and extra.
   */
  override fun invoke(
    p1: String?,
    p2: Boolean,
    p3: Int?,
    p4: Boolean,
    p5: List<String>?,
    p6: Any?,
  ) {
    handle(p1, p2, p3, p4, p5, p6)
  }
}
