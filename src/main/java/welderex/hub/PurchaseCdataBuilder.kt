/*
 * Fills a purchase request's cdata with the token data as a nested JSON object and the order id,
 * plus grant and grants only when present.
 */
package welderex.hub

import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseCdataBuilder(
    private val purchaseTokenData: String,
    private val orderId: String,
    private val grant: String?,
    private val grants: List<String>?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        // The token data is parsed rather than stored as text, so input that isn't valid JSON
        // throws JSONException.
        cdata.put("purchaseTokenData", JSONObject(purchaseTokenData))
        cdata.put("order_id", orderId)
        if (!grant.isNullOrEmpty()) {
            cdata.put("grant", grant)
        }
        if (!grants.isNullOrEmpty()) {
            cdata.put("grants", JSONArray().apply {
                grants.forEach { put(it) }
            })
        }
    }
}
