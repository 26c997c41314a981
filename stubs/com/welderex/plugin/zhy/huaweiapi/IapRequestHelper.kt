/*
 * Stand-in for the maker's Huawei IAP plugin over HMS IAP (neither is here). Payment is not
 * rebuilt: there is no HMS Core, so a purchase page can't be made, nothing is owned and nothing
 * is consumed.
 */
package com.welderex.plugin.zhy.huaweiapi

import android.app.Activity
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentResult

object IapRequestHelper {
    fun createPurchaseIntent(activity: Activity, client: IapClient, productId: String, type: String, priceType: Int, callback: IapApiCallback<PurchaseIntentResult>) {
        callback.onFail(IllegalStateException("HMS Core is not available"))
    }

    fun obtainOwnedPurchases(client: IapClient, priceType: Int, continuationToken: String?, callback: IapApiCallback<OwnedPurchasesResult>) {
        callback.onSuccess(OwnedPurchasesResult())
    }

    fun consumeOwnedPurchase(client: IapClient, purchaseToken: String) {
    }

    fun showSubscription(activity: Activity?, productId: String?) {
    }
}
