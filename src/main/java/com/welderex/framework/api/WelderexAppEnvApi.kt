package com.welderex.framework.api

import welderex.hub.AppMetaKeys
import welderex.hub.DeviceIdentity

/**
 * The app's environment: what its manifest and settings say about this install.
 */
class WelderexAppEnvApi {
    companion object {
        /** How far the server's clock is ahead of this device's, in ms. */
        private var serverTimeOffset = 0L

        /** The server's time now, in ms: the last time it told, run on by this device's clock. */
        var servertime: Long
            get() = System.currentTimeMillis() + serverTimeOffset
            set(value) {
                serverTimeOffset = value - System.currentTimeMillis()
            }

        /** The distribution channel, from the manifest's meta-data. */
        val channel: String
            get() = getMetaValueData(AppMetaKeys.UMENG_CHANNEL_KEY) ?: ""

        /** A value of the manifest's meta-data, or null when it has none under that key. */
        fun getMetaValueData(key: String): String? = DeviceIdentity.getMetaData(key)
    }
}
