/*
 * Dialog button action that dismisses the dialog, if there is one, and then opens Honor
 * subscription management for the captured product on the application's current activity.
 */
package welderex.hub

import android.content.DialogInterface
import com.welderex.framework.base.AppBaseApplication
import com.welderex.plugin.honor.honorapi.HonorIapRequestHelper
import com.welderex.plugin.honor.honorapi.HonorPurchaseProductInfo

/**
 * 荣耀订阅对话框动作。
 */
internal class HonorSubscriptionDialogAction(
  private val purchaseProductInfo: HonorPurchaseProductInfo,
) : (DialogInterface?) -> Unit {
  override fun invoke(dialog: DialogInterface?) {
    dialog?.dismiss()
    HonorIapRequestHelper.showSubscription(AppBaseApplication.getInstance().currentActivity(), purchaseProductInfo.productId)
  }
}
