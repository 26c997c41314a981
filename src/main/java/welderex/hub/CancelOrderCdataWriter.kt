/*
 * Writes the cdata for cancelling an order: the "cancel" action, nowwp set to 1, and the order id.
 */
package welderex.hub

import org.json.JSONObject

internal class CancelOrderCdataWriter(private val orderId: String) :
    Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("action", "cancel")
        cdata.put("nowwp", 1)
        cdata.put("order_id", orderId)
    }
}
