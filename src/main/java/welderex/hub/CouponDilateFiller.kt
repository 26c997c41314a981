/*
 * Builds the coupon request body from the VIP type, payment grant and coupon state. It chooses
 * action "get" or "dilate". For "dilate" it sends either the list of new coupons or the previous
 * appcoupon, but never both.
 */
package welderex.hub

import com.welderex.framework.repo.network.pojo.GenCouponBean
import org.json.JSONArray
import org.json.JSONObject

/**
 * 优惠券延长参数填充器
 *
 * @param nid           VIP 类型 ID
 * @param grant         支付 grant
 * @param isDilate      是否延长
 * @param appcoupon     上次优惠券 appcoupon
 * @param coupons       新优惠券列表（可能为 null）
 */
internal class CouponDilateFiller(
    private val nid: String?,
    private val grant: String?,
    private val isDilate: Boolean?,
    private val appcoupon: String?,
    private val coupons: List<GenCouponBean>?
) : (JSONObject) -> Unit {

    override fun invoke(cdata: JSONObject) = fill(cdata)

    internal fun fill(cdata: JSONObject) {
        cdata.put("nid", this.nid)
        cdata.put("grant", this.grant)
        // A null isDilate counts as false and leads to the plain "get" branch.
        if (this.isDilate == true) {
            val appcouponResult = this.appcoupon
            // With no previous appcoupon and no new coupons, the request falls back to "get" with
            // only nid and grant.
            if (appcouponResult.isNullOrEmpty() && this.coupons.isNullOrEmpty()) {
                cdata.put("action", "get")
                return
            }
            cdata.put("action", "dilate")
            // New coupons take precedence, so appcoupon is dropped whenever the list is non-empty.
            if (!this.coupons.isNullOrEmpty()) {
                val couponsJsonList = JSONArray()
                for (value in this.coupons) {
                    // Coupons without a grant are skipped. For example, [A(grant=g1),
                    // B(grant=null)] yields a one-entry dilatelistnew, and a list with only
                    // grantless coupons yields an empty array.
                    if (value.grant != null) {
                        val couponJson = JSONObject()
                        couponJson.put("grant", value.grant)
                        couponJson.put("unlimited", value.unlimited)
                        couponJson.put("quantity", value.quantity)
                        couponJson.put("appcoupon", value.appcoupon)
                        couponsJsonList.put(couponJson)
                    }
                }
                cdata.put("dilatelistnew", couponsJsonList)
            } else {
                if (!appcouponResult.isNullOrEmpty()) {
                    cdata.put("appcoupon", appcouponResult)
                }
            }
        } else {
            cdata.put("action", "get")
        }
    }
}
