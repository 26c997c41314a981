/*
 * Gathers device identifiers and app configuration values on Android. The serial lookup picks a
 * chain of sources by the app's channel value: hidden system properties read by reflection,
 * Build.getSerial, or a content provider query. Each later source is tried only while the value is
 * still missing. Both system-property helpers reach android.os.SystemProperties by reflection and
 * log failures instead of throwing. The MAC and meta-data lookups are independent, and the
 * companion object holds no state beyond a lazily computed log tag.
 */
package welderex.hub

import android.Manifest
import android.annotation.SuppressLint
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppPermissionApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import java.lang.reflect.InvocationTargetException
import java.net.NetworkInterface
import java.util.Enumeration
import java.util.Locale

class DeviceIdentity {

    companion object {

        /**
         * Computed once on first use and passed as the tag to every tag-taking log call in this
         * object.
         */
        private val tag by lazy {
            DeviceIdentity::class.java.simpleName
        }

        // 通过反射读取隐藏的 android.os.SystemProperties
        @SuppressLint("PrivateApi")
        private fun <T : Any> readSystemProperty(key: String, def: T): T? {
            try {
                // Loads the class through the application context's class loader, unlike
                // getSystemProperty, which uses Class.forName.
                val clazz: Class<*> =
                    AppBaseApplication.getContext().classLoader.loadClass("android.os.SystemProperties")
                val method =
                    clazz.getMethod("get", key.javaClass, def.javaClass)
                val value =
                    method.invoke(clazz, key, def)
                if (value != null) {
                    return value as T
                }
            } catch (e: ClassNotFoundException) {
                WelderexLogApi.exception(tag, e)
            } catch (e: NoSuchMethodException) {
                WelderexLogApi.exception(tag, e)
            } catch (e: InvocationTargetException) {
                WelderexLogApi.exception(tag, e)
            } catch (e: IllegalAccessException) {
                WelderexLogApi.exception(tag, e)
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            // Reached after any caught exception or a null invoke result, so callers must handle
            // null rather than receiving def.
            return null
        }


        /**
         * Walks every network interface but returns only the address of the one named wlan0. It
         * returns null when that interface is absent, has no hardware address, or enumeration
         * throws.
         */
        fun getMacAddress(): String? {
            try {
                val interfaces: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
                while (interfaces.hasMoreElements()) {
                    val ni: NetworkInterface = interfaces.nextElement()
                    val macBytes: ByteArray? = ni.hardwareAddress
                    if (macBytes != null && macBytes.isNotEmpty()) {
                        val builder: StringBuilder = StringBuilder()
                        for (byte in macBytes) {
                            // Each byte adds two uppercase hex digits and a colon; a negative Byte
                            // is formatted as unsigned, so 0x0A, 0xAB becomes "0A:AB:".
                            builder.append(String.format("%02X:", byte))
                        }
                        if (builder.isNotEmpty()) {
                            // Drops the trailing colon, turning "0A:AB:" into "0A:AB".
                            builder.deleteCharAt(builder.length - 1)
                        }
                        val macAddress: String = builder.toString()
                        // 选择使用 wlan 名称的网卡
                        if (ni.name == "wlan0") {
                            // Addresses built for interfaces with other names are discarded.
                            return macAddress
                        }
                    }
                }
            } catch (_: Exception) {
                // 忽略或处理异常
            }
            return null
        }

        /**
         * Build.getSerial is guarded by a READ_PHONE_STATE check in some branches; the
         * ipendjinshang branch instead catches SecurityException.
         */
        @SuppressLint("MissingPermission")
        fun getDeviceSn2(): String {
            var sn: String? = null
            try {
                // Channel values are matched exactly, and an unmatched channel falls to the final
                // else branch.
                if (WelderexAppEnvApi.channel == "zmc") {
                    sn = getSystemProperty("persist.sys.sn2", "")
                } else if (WelderexAppEnvApi.channel == "jxwalx2") {
                    var cursor: Cursor? = null
                    try {
                        cursor = AppBaseApplication.getContext().contentResolver.query(
                            Uri.parse("content://com.szhr.launcher2.sys_provider"),
                            arrayOf("uniqueCode"),
                            null,
                            null,
                            null
                        )
                        if (cursor != null && cursor.moveToFirst()) {
                            // Only column 0 of the first row is read and lowercased with the
                            // default locale. A null cell leaves sn unchanged.
                            sn = cursor.getString(0)?.lowercase(Locale.getDefault()) ?: sn
                        }
                    } catch (e: Exception) {
                        WelderexLogApi.exception(tag, e)
                    } finally {
                        // Runs even when the query or read throws, so the cursor is never left
                        // open.
                        cursor?.close()
                    }
                }else if (WelderexAppEnvApi.channel == "ipendhaier" || WelderexAppEnvApi.channel == "ipendbeibo") {
                    // Properties are tried in order, each only while sn is still null or empty.
                    sn = getSystemProperty("gsm.serial", "")
                    if (sn.isNullOrEmpty()) {
                        sn = getSystemProperty("ro.boot.serialno", "")
                    }
                    if (sn.isNullOrEmpty()) {
                        sn = getSystemProperty("ro.serialno", "")
                    }
                } else if (WelderexAppEnvApi.channel == "ipendjinshang") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        sn = try {
                            // Spaces are stripped. A SecurityException becomes null, so the
                            // property fallbacks below still run.
                            Build.getSerial()?.replace(" ", "")
                        } catch (e: SecurityException) {
                            WelderexLogApi.exception(tag, e)
                            null
                        }
                    }
                    // Build.UNKNOWN counts as missing here, just like null or empty.
                    if (sn.isNullOrEmpty() || sn == Build.UNKNOWN) {
                        sn = readSystemProperty("gsm.serial", "")?.replace(" ", "")
                    }
                    if (sn.isNullOrEmpty() || sn == Build.UNKNOWN) {
                        sn = readSystemProperty("ro.serialno", "")?.replace(" ", "")
                    }
                    if (sn.isNullOrEmpty() || sn == Build.UNKNOWN) {
                        sn = Build.SERIAL?.replace(" ", "")
                    }
                } else if(WelderexAppEnvApi.channel == "moaansmart") {
                    if (WelderexAppPermissionApi.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)
                        &&  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        // Build.getSerial is called only on API 26 or later and only with the
                        // permission granted; otherwise the boot serial property is used.
                        sn = Build.getSerial()
                    }
                    if (sn.isNullOrEmpty() || sn == Build.UNKNOWN) {
                        sn = getSystemProperty("ro.boot.serialno", "")
                    }
                } else if(WelderexAppEnvApi.channel == "mituwear") {
                    sn = getSystemProperty("persist.sys.xxun.sn", "")
                }
                else {
                    // On API 26 or later without the permission, sn stays null and the result
                    // becomes Build.UNKNOWN; properties are read only below API 26.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (WelderexAppPermissionApi.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                            sn = Build.getSerial()
                        }
                    } else {
                        sn = getSystemProperty("ro.boot.serialno", "")
                        if (sn.isNullOrEmpty()) {
                            sn = getSystemProperty("ro.serialno", "")
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception escaping a branch is logged, and sn keeps whatever it held before
                // the throw.
                WelderexLogApi.eLog("getDeviceSn() ${e.localizedMessage ?: "Build.getSerial() Exception"}")
            }
            WelderexLogApi.nLog("$tag->getDeviceSn() true sn=$sn")
            // Never returns null or empty: for example, an sn of "" becomes Build.UNKNOWN.
            return if (sn.isNullOrEmpty()) Build.UNKNOWN else sn
        }

        /**
         * Reads this app's own manifest meta-data. It returns null when the key is missing, empty,
         * the lookup throws, or the value equals the placeholder listed for that key.
         */
        fun getMetaData(key: String): String? {
            var value: String? = null
            try {
                val appContext = AppBaseApplication.getContext()
                val appInfo = appContext.packageManager.getApplicationInfo(
                    appContext.packageName,
                    PackageManager.GET_META_DATA
                )
                val metaData = appInfo.metaData
                if (metaData != null) {
                    // Non-string entries are converted with toString, so an integer 123 becomes
                    // "123".
                    value = metaData[key]?.toString()
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            if (value.isNullOrEmpty()) {
                WelderexLogApi.error(tag, "MetaDataApi meta-data [$key] is not config!")
            } else {
                // Unlisted keys map to null, which a non-empty value never equals, so their values
                // are kept. A listed key whose value is exactly its mapped string is treated as
                // unconfigured.
                if (value == when (key) {
                        "com.vivo.push.app_id" -> "vivo_push_id"
                        "com.vivo.push.api_key" -> "vivo_push_key"
                        "com.vivo.unionsdk.open.appid" -> "vivo_appid"
                        "SHANYAN_ID" -> "sy_id"
                        "QQ_ID" -> "qq_id"
                        "WEIBO_ID" -> "wb_id"
                        "UMENG_CHANNEL" -> null
                        else -> null
                    }
                ) {
                    WelderexLogApi.error(tag, "MetaDataApi meta-data [$key] is not config!")
                    value = null
                }
            }
            return value
        }

        // 通过反射读取 android.os.SystemProperties，异常时返回默认值
        fun getSystemProperty(key: String, defaultValue: String): String? {
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java, String::class.java)
                // A non-String result becomes null through the safe cast.
                return get.invoke(c, key, defaultValue) as? String
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
            }
            // Reached only after an exception, giving the caller's default instead of null.
            return defaultValue
        }
    }

}
