/*
 * Describes a file upload in cdata: style for images only, a generated file name, an MD5 of the
 * bytes and the dtype.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppStringApi
import org.json.JSONObject

internal class UploadFileCdataBuilder(
    private val isImage: Boolean,
    private val style: Int,
    private val bytes: ByteArray,
    private val dtype: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        if (isImage) {
            cdata.put("style", style)
        }
        val suffix = if (isImage) ".png" else ".mp3"
        // The name is WelderexAppEnvApi.ts followed by .png for images or .mp3 otherwise, read at
        // each invoke.
        cdata.put("filename", "${WelderexAppEnvApi.ts}$suffix")
        cdata.put("md5", WelderexAppStringApi.getMD5String(bytes))
        cdata.put("dtype", dtype)
    }
}
