/*
 * Fills a clock-in request's cdata with action clockin and the check-in count, adding nid only
 * when it is non-null and non-empty.
 */
package welderex.hub

import org.json.JSONObject

internal class ClockInCdataBuilder(
    private val nid: String?,
    private val checkInCount: Int
) : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        if (!nid.isNullOrEmpty()) {
            cdata.put("nid", nid)
        }
        cdata.put("action", "clockin")
        cdata.put("checkInCount", checkInCount)
    }
}
