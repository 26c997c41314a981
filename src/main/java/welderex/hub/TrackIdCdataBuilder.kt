/*
 * Stores trackId under a key picked by the app channel: hwtrackId for zhy, honourtrackId for
 * honour, and nothing for any other channel.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import org.json.JSONObject

internal class TrackIdCdataBuilder(
    private val trackId: String?
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        if (WelderexAppEnvApi.channel == "zhy") {
            cdata.put("hwtrackId", trackId)
        } else if (WelderexAppEnvApi.channel == "honour") {
            cdata.put("honourtrackId", trackId)
        }
    }
}
