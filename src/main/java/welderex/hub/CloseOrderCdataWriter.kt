/*
 * Writes the cdata for closing an order: the "close" action and the order id.
 */
package welderex.hub

import org.json.JSONObject

private class CloseOrderCdataWriter(private val orderId: String) :
    Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("action", "close")
        cdata.put("order_id", orderId)
    }
}
