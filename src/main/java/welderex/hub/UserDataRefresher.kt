package welderex.hub

/**
 * Refreshes the user's data after a login: the cached account is dropped, so the next read
 * loads the saved one from the account store.
 */
object UserDataRefresher {
    fun refresh() {
        // Only the cached account is cleared. The stored account stays and is read again.
        AppResourceManager.instance.setAppAccountInfo(null)
    }
}
