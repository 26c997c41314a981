/*
 * Fills the video key request fields. It writes the same keys in the same order as
 * VideoKeyBackupFiller, with cert taken from the given grant's order.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAuthApi
import org.json.JSONObject

/**
 * 视频密钥参数填充器
 *
 * 填充 grant / videoid / kc / cert / dtype
 */
internal class VideoKeyFiller(
    private val grant: String,
    private val videoId: String?,
    private val kc: String?,
    private val dtype: String?
) : (JSONObject) -> Unit {

    override fun invoke(cdata: JSONObject) = fill(cdata)

    internal fun fill(cdata: JSONObject) {
        cdata.put("grant", grant)
        cdata.put("videoid", videoId)
        // If videoId, kc or dtype is null, org.json leaves that key out.
        cdata.put("kc", kc)
        val order = WelderexAppAuthApi.getOrderInfo(grant)
        // When there is no order for the grant, cert is null and is omitted.
        cdata.put("cert", order?.cert)
        cdata.put("dtype", dtype)
    }
}
