/*
 * Starts a Huawei IAP purchase intent for the product on the given activity and client. The result
 * goes to a PurchaseIntentCallback built from the same pay type, product id, hub, activity and
 * client.
 */
package welderex.hub

import androidx.fragment.app.FragmentActivity
import com.welderex.plugin.zhy.huaweiapi.IapRequestHelper
import com.huawei.hms.iap.IapClient

/**
 * 创建华为购买意图动作。
 */
internal class PurchaseIntentAction(
    private val activity: FragmentActivity,
    private val client: IapClient,
    private val productId: String,
    private val type: String,
    private val payType: Int,
    private val hub: PurchaseHub,
) : () -> Unit {
    override fun invoke() {
        IapRequestHelper.createPurchaseIntent(
            activity,
            client,
            productId,
            type,
            payType,
            PurchaseIntentCallback(payType, productId, hub, activity, client)
        )
    }
}
