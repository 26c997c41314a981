package welderex.hub

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import com.welderex.plugin.zhy.huaweiapi.IapApiCallback
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.PurchaseIntentResult

/**
 * 创建购买意图结果。
 */
internal class PurchaseIntentCallbackThree(
  private val payType: Int,
  private val productId: String,
  private val hub: PurchaseHub,
  private val activity: FragmentActivity,
  private val client: IapClient,
) : IapApiCallback<PurchaseIntentResult> {
  override fun onFail(e: Exception?) {
    WelderexLogApi.nLog("[华为支付][hms创建订单] createPurchaseIntent()->onFail() orderId=${PurchaseHub.getOrderId(hub)} error=${Log.getStackTraceString(e)}")
    // A failed intent is reported as unsuccessful, using the order id the hub currently holds.
    PurchaseHub.handleResult(hub, PurchaseHub.getOrderId(hub), false, payType)
  }

  override fun onSuccess(result: PurchaseIntentResult?) {
    WelderexLogApi.nLog("[华为支付][hms创建订单] createPurchaseIntent()->onSuccess() priceType=${payType} productId=${productId} orderId=${PurchaseHub.getOrderId(hub)} result=${result}")
    // On success, completion is not run here. It is stored as a pending action tied to this
    // activity.
    AppBaseApplication.getInstance().setPendingAction(activity, PurchasePostActionThree(hub, client, payType, productId))
  }
}
