package welderex.hub

internal object HubInitAction : () -> Unit {
    /**
     * Runs the app data sync when the hub starts up.
     */
    override fun invoke() {
        ApiRequestHelper.syncAppData()
    }
}
