/*
 * Builds the cdata for placing a paid order. Fixed flags and the grants array come first, then
 * each optional field only when it is present, extras for alipay and the huawei types, and the
 * cert and grant of any stored order info. Last, a coupon is chosen: an explicit appcoupon is used
 * and ends the method. Otherwise, when limited-time discounts are supported, the generated coupon
 * for the first grant is attached if it applies to all options or matches this order.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray
import org.json.JSONObject

internal class OrderCouponCdataWriter(
    private val grants: List<String>,
    private val ctype: String,
    private val quantity: String?,
    private val coupons: JSONArray?,
    private val unlimited: Boolean?,
    private val upcoupon: Boolean,
    private val upcouponCert: String?,
    private val appcoupon: String?,
) : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("action", "get")
        cdata.put("nowwp", 1)
        cdata.put("vivopay", 2)

        val grantsArray = JSONArray()
        for (grant in grants) {
            grantsArray.put(grant)
        }
        cdata.put("grants", grantsArray)
        cdata.put("ctype", ctype)
        if (!quantity.isNullOrEmpty()) {
            cdata.put("quantity", quantity)
        }
        if (coupons != null && coupons.length() > 0) {
            cdata.put("coupons", coupons)
        }
        if (ctype == "alipay") {
            cdata.put("alipay", 2)
        }
        if (ctype == "huaweipay" || ctype == "huawei_agreement") {
            cdata.put("huaweipay", 6)
        }
        // A null unlimited leaves the key out, while false is sent as false.
        if (unlimited != null) {
            cdata.put("unlimited", unlimited)
        }

        val orderInfo = WelderexAppAuthApi.Companion.getOrderInfo(WelderexAppEnvApi.Companion.appGrant)
        if (orderInfo != null) {
            cdata.put("cert", orderInfo.cert)
            cdata.put("grant", orderInfo.grant)
        }
        if (upcoupon) {
            cdata.put("upcoupon", true)
        }
        if (!upcouponCert.isNullOrEmpty()) {
            cdata.put("upcouponCert", upcouponCert)
        }

        // An empty appcoupon is not sent. Because it is not null, the limited-time branch below is
        // skipped as well.
        if (!appcoupon.isNullOrEmpty()) {
            cdata.put("appcoupon", appcoupon)
            return
        }
        // Without an explicit coupon, apply the limited-time coupon if it covers this purchase option
        if (appcoupon == null && WelderexAppEnvApi.Companion.isLimitedTimeDiscountSupported()) {
            // Requires grants to be non-empty, since first() throws on an empty list.
            val gen = PromotionManager.getGenCoupon(grants.first())
            if (gen != null) {
                if (gen.applyall != "1") {
                    // Null unlimited values count as false on both sides. Quantity is compared as
                    // text: an option quantity of 3 matches "3" but not "03", and a null option
                    // quantity matches only a null quantity.
                    val matchedOption =
                        gen.applylist?.find { option ->
                            option.grant == grants[0] && (unlimited == true) == (option.unlimited == true) && option.quantity?.toString() == quantity
                        }
                    if (matchedOption == null) {
                        WelderexLogApi.dLog(
                            "[limit-time] order() coupon not match nid=${gen.nid} applyall=${gen.applyall} grant=${grants[0]} unlimited=$unlimited quantity=$quantity"
                        )
                        return
                    }
                }
                // A coupon lacking either nid or appcoupon is skipped, even when it matched.
                if (!gen.appcoupon.isNullOrEmpty() && !gen.nid.isNullOrEmpty()) {
                    cdata.put("nid", gen.nid)
                    cdata.put("appcoupon", gen.appcoupon)
                }
            }
        }
    }
}
