/*
 * Handles one page of a Huawei IAP owned-purchases query and acts on it by price type. Type 0
 * consumes purchased items of the product. Type 1 reports purchased non-consumables of the same
 * resolved dtype. Type 2 reports the first auto-renewing subscription. Further pages are fetched
 * by calling PurchaseHub.queryOwnedPurchases again with the continuation token and the same
 * onComplete, so the caller is notified once the chain ends.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi
import com.welderex.plugin.zhy.huaweiapi.IapApiCallback
import com.welderex.plugin.zhy.huaweiapi.IapRequestHelper
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesResult

/**
 * continuationToken is the token this page was requested with and is used here only in log lines;
 * onComplete may be null.
 */
internal class OwnedPurchasesCallback(
  private val productId: String,
  private val priceType: Int,
  private val continuationToken: String?,
  private val hub: PurchaseHub,
  private val orderId: String?,
  private val client: IapClient,
  private val onComplete: (() -> Unit)?,
) : IapApiCallback<OwnedPurchasesResult> {
  /**
   * A failed query still calls onComplete, so the caller's flow continues.
   */
  override fun onFail(e: Exception?) {
    WelderexLogApi.eLog("[华为支付][检查商品购买状态] queryPurchases()->onFail() priceType=${priceType} continuationToken=${continuationToken} error message=${e?.message}")
    onComplete?.invoke()
  }

  override fun onSuccess(result: OwnedPurchasesResult?) {
    WelderexLogApi.nLog("[华为支付][检查商品购买状态] queryPurchases()->onSuccess() productId=${productId} priceType=${priceType} continuationToken=${continuationToken} 内购订单数=${result?.inAppPurchaseDataList?.size ?: 0}")
    try {
      val inAppPurchaseDataList = result?.inAppPurchaseDataList
      when (priceType) {
        // For type 0, an entry matches only with the exact productId and a non-null purchase
        // state.
        0 -> {
          //消耗型商品
          if (inAppPurchaseDataList != null) {
            for (i in inAppPurchaseDataList.indices) {
              try {
                val jsonInAppPurchaseData = inAppPurchaseDataList[i]
                // An entry that fails to parse becomes null. The productId comparison then skips
                // it, so one bad entry doesn't stop the loop.
                val inAppPurchaseData = try {
                  InAppPurchaseData(jsonInAppPurchaseData)
                } catch (e: Exception) {
                  WelderexLogApi.exception(hub.TAG, e)
                  null
                }
                val purchaseState = inAppPurchaseData?.purchaseState
                WelderexLogApi.nLog("[华为支付][检查商品购买状态][消耗型] productId=${productId} purchaseState=${purchaseState}")
                if (productId == inAppPurchaseData?.productId && purchaseState != null) {
                  if (purchaseState == InAppPurchaseData.PurchaseState.PURCHASED) {
                    //消耗型商品是可被消耗的，先要消耗掉
                    //根据条件是否满足判断是否可以进行消耗型商品的消耗
                    IapRequestHelper.consumeOwnedPurchase(client, inAppPurchaseData!!.purchaseToken)
                  }
                }
              } catch (e: Exception) {
                WelderexLogApi.exception(hub.TAG, e)
              }
            }
          }
          //result.getContinuationToken()如果不为空，则表示购买记录被分页了
          if (!result?.continuationToken.isNullOrEmpty()) {
            PurchaseHub.queryOwnedPurchases(hub, client, priceType, productId, orderId, result?.continuationToken, onComplete)
          } else {
            onComplete?.invoke()
          }
        }

        // For type 1, entries are matched by the dtype resolved from each product id, so different
        // ids of the same dtype all count. Example: if A and B resolve to one dtype, both are
        // PURCHASED and productId is A, then both JSON strings go to filterList. createOrder
        // becomes true because of A.
        1 -> {
          //非消耗型商品
          val filterList = ArrayList<String>()
          val currProductId = WelderexAppEnvApi.resolveDtypeByProductId(productId)
          var createOrder = false
          if (inAppPurchaseDataList != null) {
            for (i in inAppPurchaseDataList.indices) {
              try {
                val jsonInAppPurchaseData = inAppPurchaseDataList[i]
                val inAppPurchaseData = try {
                  InAppPurchaseData(jsonInAppPurchaseData)
                } catch (e: Exception) {
                  WelderexLogApi.exception(hub.TAG, e)
                  null
                }
                val inAppPurchaseProductId = inAppPurchaseData?.productId
                val inAppPurchaseCurrProductId = WelderexAppEnvApi.resolveDtypeByProductId(inAppPurchaseProductId)
                // Entries of another dtype are skipped with a warning. An unparsable entry is
                // resolved from a null product id.
                if (currProductId != inAppPurchaseCurrProductId) {
                  WelderexLogApi.wLog("[华为支付][检查商品购买状态][非消耗型] productId=${productId} inAppPurchaseProductId=${inAppPurchaseProductId}")
                  continue
                }
                val purchaseState = inAppPurchaseData?.purchaseState
                WelderexLogApi.nLog("[华为支付][检查商品购买状态][非消耗型] productId=${productId} purchaseState=${purchaseState}")
                if (purchaseState == null) {
                  continue
                }
                if (purchaseState == InAppPurchaseData.PurchaseState.PURCHASED) {
                  filterList.add(jsonInAppPurchaseData)
                  if (productId == inAppPurchaseData?.productId) {
                    createOrder = true
                  }
                }
              } catch (e: Exception) {
                WelderexLogApi.exception(hub.TAG, e)
              }
            }
          }
          // Each page with matches reports its own filterList as a consumed success, so one query
          // can lead to several handleResult calls.
          if (filterList.isNotEmpty()) {
            PurchaseHub.handleResult(hub, orderId, true, priceType, true, filterList)
          }
          //购买记录被分页时继续查询
          if (!result?.continuationToken.isNullOrEmpty()) {
            PurchaseHub.queryOwnedPurchases(hub, client, priceType, productId, orderId, result?.continuationToken, onComplete)
          } else {
            // createOrder covers only the current page. On the last page, onComplete is skipped
            // only when that page held an exact productId match.
            if (!createOrder) {
              onComplete?.invoke()
            }
          }
        }

        // For type 2, the first entry with this exact productId that is PURCHASED and
        // auto-renewing is reported, with the parsed data as extra, and the loop stops. The
        // continuation token is not read in this branch.
        2 -> {
          //自动续期型商品
          var createOrder = false
          if (inAppPurchaseDataList != null) {
            for (i in inAppPurchaseDataList.indices) {
              try {
                val jsonInAppPurchaseData = inAppPurchaseDataList[i]
                val inAppPurchaseData = try {
                  InAppPurchaseData(jsonInAppPurchaseData)
                } catch (e: Exception) {
                  WelderexLogApi.exception(hub.TAG, e)
                  null
                }
                val purchaseState = inAppPurchaseData?.purchaseState
                val purchaseAutoRenewing = inAppPurchaseData?.isAutoRenewing
                WelderexLogApi.nLog("[华为支付][检查商品购买状态][订阅] productId=${productId} purchaseState=${purchaseState} autoRenewing=${purchaseAutoRenewing}")
                if (productId == inAppPurchaseData?.productId && purchaseState != null) {
                  if (purchaseState == InAppPurchaseData.PurchaseState.PURCHASED) {
                    //自动续订商品不需要消耗
                    if (purchaseAutoRenewing == true) {
                      PurchaseHub.handleResult(hub, orderId, true, priceType, true, listOf(jsonInAppPurchaseData), inAppPurchaseData)
                      createOrder = true
                      break
                    }
                  }
                }
              } catch (e: Exception) {
                WelderexLogApi.exception(hub.TAG, e)
              }
            }
          }
          // If no subscription qualified, onComplete runs.
          if (!createOrder) {
            onComplete?.invoke()
          }
        }
      }
    } catch (e: Throwable) {
      // An exception outside the per-entry handlers is logged and ends the callback without
      // calling onComplete. A priceType other than 0, 1 or 2 also leaves onComplete uncalled.
      WelderexLogApi.exception(hub.TAG, e)
    }
  }
}
