package com.welderex.framework.api

import com.welderex.framework.base.AppBaseApplication
import org.json.JSONObject
import welderex.hub.AppMetaKeys
import welderex.hub.AppVersions
import welderex.hub.DeviceIdentity
import welderex.hub.FrameworkPrefDelegate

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
                // The offset is kept, not the time, so the clock runs on. Told 1,000,000 at device
                // time 999,000, the offset is 1,000, and device time 1,005,000 later reads as
                // 1,006,000. Before any set the offset is 0, so this is the device's time.
                serverTimeOffset = value - System.currentTimeMillis()
            }

        /** The distribution channel, from the manifest's meta-data. */
        @get:JvmName("channelValue")
        val channel: String
            get() = getMetaValueData(AppMetaKeys.UMENG_CHANNEL_KEY) ?: ""

        fun getChannel(): String = channel

        /** The server's time now, in seconds, as text. */
        fun getTs(): String = (servertime / 1000).toString()

        @get:JvmName("tsValue")
        val ts: String
            get() = getTs()

        /** The app's version name. */
        fun getVersion(): String = AppVersions.getAppVersionName()

        /** The grant (product) that the app itself is, from the manifest's meta-data. */
        @get:JvmName("appGrantValue")
        val appGrant: String
            get() = getMetaValueData(APP_GRANT_KEY) ?: ""

        fun getAppGrant(): String = appGrant

        /** The grant of the app's membership. */
        fun getAppMembershipGrant(): String = getMetaValueData(APP_MEMBERSHIP_GRANT_KEY) ?: ""

        /** The id that the app's client is known by to the servers. */
        fun getClientId(): String = getMetaValueData(CLIENT_ID_KEY) ?: ""

        /** Whether the app is a dictionary, whose requests name its type instead of its version. */
        fun isDict(): Boolean = isMetaFlag(DICT_KEY)

        /** The role that the user gave (their tag's first field), "" when none. */
        fun getAppUserType(): String =
            getUserTagData()?.let { runCatching { JSONObject(it).optString("first") }.getOrNull() } ?: ""

        /** The year that the user started school; 0 when the app doesn't know it. */
        fun getAppEntryYear(): Int = 0

        /** The language that the app shows. */
        fun getAppLanguage(): String? =
            AppBaseApplication.getContext().resources.configuration.locales[0].language

        /** The device's advertising id; null, as no identifier service gives one here. */
        fun getAppOaid(): String? = null

        /** The user's role, age and grade as JSON, as the user gave them. */
        fun getUserTagData(): String? = FrameworkPrefDelegate.getPreferences().getString(USER_TAG_KEY, null)

        fun setUserTagData(data: String) {
            FrameworkPrefDelegate.putValue(USER_TAG_KEY, data)
        }

        /** A value of the manifest's meta-data, or null when it has none under that key. */
        fun getMetaValueData(key: String): String? = DeviceIdentity.getMetaData(key)

        /**
         * Only "true", in any case, counts. A missing key is false.
         */
        private fun isMetaFlag(key: String): Boolean = getMetaValueData(key).toBoolean()

        /** The app's type id, from the manifest's meta-data; 0 when it has none. */
        fun getAtypeId(): Int = getMetaValueData(APP_TYPE_ID_KEY)?.toIntOrNull() ?: 0

        @get:JvmName("atypeIdValue")
        val atypeId: Int
            get() = getAtypeId()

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
            FrameworkPrefDelegate.getPreferences().getBoolean(PROTOCOL_AGREED_KEY, false)

        /** Records that the user has accepted the protocol (the agreement's agree). */
        fun agreeWelderexProtocol() = FrameworkPrefDelegate.putValue(PROTOCOL_AGREED_KEY, true)

        private const val APP_GRANT_KEY = "APP_GRANT"
        private const val APP_MEMBERSHIP_GRANT_KEY = "APP_MEMBERSHIP_GRANT"
        private const val CLIENT_ID_KEY = "CLIENT_ID"
        private const val DICT_KEY = "DICT"
        private const val USER_TAG_KEY = "user_tag_data"
        private const val APP_TYPE_ID_KEY = "APP_TYPE_ID"
        private const val APP_TYPE_NAME_KEY = "APP_TYPE_NAME"
        private const val WX_APP_ID_KEY = "WX_APP_ID"
        private const val APP_LEXICON_TYPE_KEY = "APP_LEXICON_TYPE"
        private const val SHANGDI_KEY = "SHANGDI"
        private const val SUPPORT_QQ_KEY = "SUPPORT_QQ"
        private const val SUPPORT_WECHAT_KEY = "SUPPORT_WECHAT"
        private const val SUPPORT_WEIBO_KEY = "SUPPORT_WEIBO"
        private const val PROTOCOL_AGREED_KEY = "protocol_agreed"

        @get:JvmName("atypeNameValue")
        val atypeName: String
            get() = getAtypeName()

        /** Whether a login asks the grant server for the app's trial period. */
        fun isSupportAutoGetExperiencePeriod(): Boolean = isMetaFlag(AUTO_EXPERIENCE_KEY)

        private const val AUTO_EXPERIENCE_KEY = "AUTO_EXPERIENCE_PERIOD"

        const val AUTH_KEY = "welderex_auth_key"

        /** The key kept under [name], made at random and kept on first use. */
        fun orCreateKVWelderexAuthKey(name: String): String? =
            FrameworkPrefDelegate.getPreferences().getString(name, null)
                ?: java.util.UUID.randomUUID().toString().also { FrameworkPrefDelegate.putValue(name, it) }

        /** The scheme of the servers' URLs: the manifest's SERVER_SCHEME, "https" when it names none. */
        fun getServerScheme(): String = getMetaValueData(SERVER_SCHEME_KEY) ?: "https"

        private const val SERVER_SCHEME_KEY = "SERVER_SCHEME"

        /** The time [ms] as text in [pattern], in this device's time zone. */
        fun getDateFormat(ms: Long, pattern: String): String =
            welderex.hub.DateUtils.formatDate(ms, pattern)
    

        /** The start of the server's today, in ms, in this device's time zone. */
        @get:JvmName("zeroTimeValue")
        val zeroTime: Long
            get() = welderex.hub.DateUtils.startOfDay(servertime)
    

        /** The WeChat app id and secret, from the manifest's meta-data. */
        @get:JvmName("wxAppIdValue")
        val wxAppId: String
            get() = getWxAppId()

        val wxAppSecret: String
            get() = getMetaValueData("WX_APP_SECRET") ?: ""

        fun getZeroTime(): Long = zeroTime

        /** The start of the day of [ms], in ms, in this device's time zone. */
        fun getZeroTime(ms: Long): Long = welderex.hub.DateUtils.startOfDay(ms)

        /** The logged-in user's time in the app on the day [zeroTime] (in s), in ms: of every type when [type] is 0. */
        fun getTotalPageDurationForDate(type: Int, zeroTime: Long): Long =
            welderex.hub.PageDurationDb.getTotalPageDurationForDate(WelderexAppAccountApi.currentLoginUserUid, type, zeroTime)

        /** The app's grade type id (the home structure's gtype), from the manifest's meta-data; 0 when it has none. */
        val gtypeId: Int
            get() = getMetaValueData(GTYPE_ID_KEY)?.toIntOrNull() ?: 0

        private const val GTYPE_ID_KEY = "APP_GTYPE_ID"

        /** Above 0 when version [v1] is newer than [v2], 0 when they are equal. */
        fun compareVersion(v1: String, v2: String): Int = AppVersions.compareVersions(v1, v2)

        /** The grant that sells the home module [dtype]: its stored module info's "grant"; null when it names none. */
        fun getGrantByDtype(dtype: String): String? =
            welderex.hub.HomeStructStore.getAppModuleInfo<com.google.gson.JsonObject>(dtype)?.get("grant")?.asString

        /** The membership grant, from the manifest's meta-data. */
        @get:JvmName("appMembershipGrantValue")
        val appMembershipGrant: String
            get() = getAppMembershipGrant()

        /** The user's tag data (role, school stage, grade) as JSON; null when none is kept. */
        @get:JvmName("userTagDataValue")
        val userTagData: String?
            get() = getUserTagData()

        /** When the app was first installed, in ms. */
        val appInstallTime: Long
            get() = AppBaseApplication.getContext().let { it.packageManager.getPackageInfo(it.packageName, 0).firstInstallTime }

        /** How many times the app has started (the application's start counts them). */
        val appLaunchCount: Int
            get() = FrameworkPrefDelegate.getPreferences().getInt(APP_LAUNCH_COUNT_KEY, 0)

        /**
         * Public, so the application's start counts launches under this same key.
         */
        const val APP_LAUNCH_COUNT_KEY = "app_launch_count"

        /** The user's check-in days in the check-in camp, as its last answer gave them; 0 when none. */
        val totalCheckInDays: Int
            get() = FrameworkPrefDelegate.getPreferences().getInt("check_in_days", 0)

        /** Whether the app runs on an educational device (the manifest's EDUCATIONAL_DEVICES flag). */
        val isEducationalDevices: Boolean
            get() = isMetaFlag("EDUCATIONAL_DEVICES")
    

        /** The home module that [productId] sells (the dtype whose grant it is); the id itself when none does. */
        fun resolveDtypeByProductId(productId: String?): String? =
            welderex.hub.HomeStructStore.getAllOriginalModuleDtypes().firstOrNull { getGrantByDtype(it) == productId } ?: productId
    

        /** Whether orders take the limited-time offer's coupon (the manifest's LIMITED_TIME_DISCOUNT flag). */
        fun isLimitedTimeDiscountSupported(): Boolean = isMetaFlag("LIMITED_TIME_DISCOUNT")


        @get:JvmName("versionValue")
        val version: String
            get() = getVersion()

        @get:JvmName("clientIdValue")
        val clientId: String
            get() = getClientId()

        /** The server environment that the requests go to (the "0009" setting); null for the live servers. */
        val serverTag: String?
            get() {
                val env by FrameworkPrefDelegate(FrameworkPrefDelegate.code0009, "")
                // An empty stored value means the live servers, hence null.
                return env.ifEmpty { null }
            }

        /** This install's device id: made at random on first use and kept. */
        val welderexDeviceUUID: String
            get() = orCreateKVWelderexAuthKey("welderex_device_uuid") ?: ""
    }
}
