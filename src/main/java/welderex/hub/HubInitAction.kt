package welderex.hub

import com.welderex.request.api.WelderexRequestDns

internal object HubInitAction : () -> Unit {
    /**
     * Runs the app data sync when the hub starts up.
     */
    override fun invoke() {
        // The servers' newer IP data first, so that the sync reaches them where they are.
        WelderexRequestDns.instance.updateDnsData()
        ApiRequestHelper.syncAppData()
    }
}
