/*
 * Decides whether the current limited-time offer gets recorded. It returns early when there is no
 * nid, when the status is 0 or above, or when the promotion fails validation. A granted offer is
 * recorded at once. Otherwise each call adds one abandoned purchase for that nid, and from the
 * second abandon the offer may be recorded against a random threshold.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.log.api.WelderexLogApi
import kotlin.random.Random

// ===== 限时特惠协调 =====
internal object RegisterLimitedOfferLambda {
    fun attach(isLimitedOfferGranted: Boolean) {
        val grant = WelderexAppEnvApi.getAppMembershipGrant()
        val nid = PromotionManager.getLimitedPurchaseNowNid()
        if (nid.isEmpty()) {
            WelderexLogApi.wLog("[limit-time] registerLimitedDiscountedPurchasesEvent() grant=$grant nid is null.")
            return
        }
        val status = PromotionManager.getLimitedPurchaseStatus(nid)
        if (status >= 0) {
            WelderexLogApi.dLog("[limit-time] registerLimitedDiscountedPurchasesEvent() grant=$grant status=$status user has enjoying limit-time offer.")
            return
        }
        val promotionInfo: AppPromotionInfo? = PromotionStore.getPromotion(nid)
        if (promotionInfo == null || promotionInfo.type != 10) {
            // Only a missing promotion or one whose type is not 10 goes through isPromotionValid2.
            // A type 10 promotion skips that check.
            if (!PromotionManager.isPromotionValid2(promotionInfo)) return
        }
        if (isLimitedOfferGranted) {
            PromotionManager.recordLimitedOffer(promotionInfo!!.nid!!)
            return
        }
        EventReporter.instance.remove("app_12_$grant")
        // 已放弃购买的次数，按 nid 持久化
        val count by FrameworkPrefDelegate("006740_$nid", 0)
        var abandonsPurchaseCount = count + 1
        FrameworkPrefDelegate.putValue("006740_$nid", abandonsPurchaseCount)
        WelderexLogApi.dLog("[limit-time] registerLimitedDiscountedPurchasesEvent() grant=$grant abandonsPurchaseCount=$abandonsPurchaseCount")
        if (abandonsPurchaseCount <= 1) return
        val maxAbandonsPurchaseTime = promotionInfo!!.condition?.stopbuy ?: 0
        if (maxAbandonsPurchaseTime >= 2) {
            // The threshold is drawn from 2 to stopbuy inclusive. With stopbuy 4 and a count of 3,
            // a draw of 2 or 3 records the offer and a draw of 4 does not.
            val randomTime = Random.nextInt(2, maxAbandonsPurchaseTime + 1)
            WelderexLogApi.dLog("[limit-time] registerLimitedDiscountedPurchasesEvent() grant=$grant max abandons purchase time=$maxAbandonsPurchaseTime randomTime=$randomTime")
            if (abandonsPurchaseCount >= randomTime) {
                PromotionManager.recordLimitedOffer(promotionInfo.nid!!)
            }
        }
    }
}
