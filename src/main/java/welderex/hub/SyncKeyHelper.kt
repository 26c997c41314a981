package welderex.hub

import com.welderex.framework.api.WelderexAppStringApi

/**
 * The data sync's keys: each data name is sent hashed, and the key reads the current user's data
 * kept under it.
 */
object SyncKeyHelper {
    /** The MD5 of [name]. */
    fun hashKey(name: String): String = WelderexAppStringApi.getMD5String(name) ?: name

    /** The current user's page durations kept under [key], as the sync sends them. */
    fun readValue(key: String): Any? = AccountDataStore.readUserData(key)
}
