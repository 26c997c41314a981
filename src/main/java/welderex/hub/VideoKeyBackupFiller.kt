/*
 * Fills the video key request fields, looking up cert from the order tied to the given grant
 * rather than the app grant.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAuthApi
import org.json.JSONObject

/**
 * 视频密钥备用参数填充器
 *
 * 填充 grant / videoid / kc / cert / dtype
 */
internal class VideoKeyBackupFiller(
    private val grant: String,
    private val videoId: String?,
    private val kc: String?,
    private val dtype: String?
) : (JSONObject) -> Unit {

    override fun invoke(cdata: JSONObject) = fill(cdata)

    internal fun fill(cdata: JSONObject) {
        cdata.put("grant", grant)
        // If videoId, kc or dtype is null, org.json leaves that key out.
        cdata.put("videoid", videoId)
        cdata.put("kc", kc)
        val order = WelderexAppAuthApi.getOrderInfo(grant)
        // When there is no order for the grant, cert is null and is omitted.
        cdata.put("cert", order?.cert)
        cdata.put("dtype", dtype)
    }
}
