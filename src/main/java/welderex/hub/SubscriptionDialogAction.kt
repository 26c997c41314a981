/*
 * Dialog button action that dismisses the dialog, if there is one, and then opens Huawei
 * subscription management for the captured purchase's product on the current activity.
 */
package welderex.hub

import android.content.DialogInterface
import com.welderex.framework.base.AppBaseApplication
import com.welderex.plugin.zhy.huaweiapi.IapRequestHelper
import com.huawei.hms.iap.entity.InAppPurchaseData

/**
 * 订阅对话框动作。
 */
internal class SubscriptionDialogAction(
  private val inAppPurchaseData: InAppPurchaseData,
) : (DialogInterface?) -> Unit {
  override fun invoke(dialog: DialogInterface?) {
    dialog?.dismiss()
    IapRequestHelper.showSubscription(AppBaseApplication.getInstance().currentActivity(), inAppPurchaseData.productId)
  }
}
