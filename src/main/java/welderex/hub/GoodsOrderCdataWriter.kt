/*
 * Writes the cdata for ordering goods: the "get" action, the ctype, the goods id and the quantity.
 */
package welderex.hub

import org.json.JSONObject

internal class GoodsOrderCdataWriter(
    private val ctype: String,
    private val goodsId: String,
    private val quantity: Int,
    private val addressId: String?,
) : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("action", "get")
        cdata.put("ctype", ctype)
        cdata.put("goods_id", goodsId)
        cdata.put("quantity", quantity)
        // With a null addressId, org.json's put removes the key instead of storing null.
        cdata.put("address_id", addressId)
    }
}
