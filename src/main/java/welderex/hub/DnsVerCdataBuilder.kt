/*
 * Writes the current DNS data version into cdata under dnsVer, looked up with the application
 * context at each invoke rather than cached.
 */
package welderex.hub

import com.welderex.framework.base.AppBaseApplication
import com.welderex.request.api.WelderexRequestDns
import org.json.JSONObject

internal object DnsVerCdataBuilder : (JSONObject) -> Unit {
    override fun invoke(cdata: JSONObject) {
        cdata.put(
            "dnsVer",
            WelderexRequestDns.instance.getDnsDataVer(AppBaseApplication.Companion.getContext())
        )
    }
}
