package com.welderex.framework.api

import welderex.hub.AppMetaKeys
import welderex.hub.DeviceIdentity
import welderex.hub.EventTracker2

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

        private fun isMetaFlag(key: String): Boolean = getMetaValueData(key).toBoolean()

        /** The app's type id, from the manifest's meta-data; 0 when it has none. */
        fun getAtypeId(): Int = getMetaValueData(APP_TYPE_ID_KEY)?.toIntOrNull() ?: 0

        fun getAtypeName(): String = getMetaValueData(APP_TYPE_NAME_KEY) ?: ""

        fun getWxAppId(): String = getMetaValueData(WX_APP_ID_KEY) ?: ""

        /** The kind of lexicon that the app ships, from the manifest; null when it names none. */
        fun getAppLexiconType(): Int? = getMetaValueData(APP_LEXICON_TYPE_KEY)?.toIntOrNull()

        /** Whether this is the app's Shangdi build. */
        fun isShangdi(): Boolean = isMetaFlag(SHANGDI_KEY)

        fun isSupportQQ(): Boolean = isMetaFlag(SUPPORT_QQ_KEY)

        fun isSupportWechat(): Boolean = isMetaFlag(SUPPORT_WECHAT_KEY)

        fun isSupportWeibo(): Boolean = isMetaFlag(SUPPORT_WEIBO_KEY)

        /** Whether the user has accepted the app's user and privacy protocol. */
        fun isAgreeWelderexProtocol(): Boolean =
            EventTracker2.getPreferences().getBoolean(PROTOCOL_AGREED_KEY, false)

        private const val APP_TYPE_ID_KEY = "APP_TYPE_ID"
        private const val APP_TYPE_NAME_KEY = "APP_TYPE_NAME"
        private const val WX_APP_ID_KEY = "WX_APP_ID"
        private const val APP_LEXICON_TYPE_KEY = "APP_LEXICON_TYPE"
        private const val SHANGDI_KEY = "SHANGDI"
        private const val SUPPORT_QQ_KEY = "SUPPORT_QQ"
        private const val SUPPORT_WECHAT_KEY = "SUPPORT_WECHAT"
        private const val SUPPORT_WEIBO_KEY = "SUPPORT_WEIBO"
        private const val PROTOCOL_AGREED_KEY = "protocol_agreed"
    }
}
