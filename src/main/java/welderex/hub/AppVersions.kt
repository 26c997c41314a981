/*
 * Reads the name and version of this app, or the version of any installed package, through
 * PackageManager, and compares dotted version strings segment by segment. Failed lookups fall back
 * in two ways: this app's version code becomes 0 and its version name "1.0.0", after the error is
 * logged, while another package's values become null without a log.
 */
package welderex.hub

import android.content.pm.PackageManager
import android.os.Build
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

class AppVersions {

    companion object VersionHelper {
        private val tagLazy = kotlin.lazy { AppVersions::class.simpleName }
        private val tag get() = tagLazy.value

        fun getAppName(): String {
            return AppBaseApplication.getContext().getString(R.string.app_name)
        }

        fun getAppVersionCode(): Long {
            val application = AppBaseApplication.getContext()
            val pm = application.packageManager
            val packageName = application.packageName
            var appVersionCode = 0L
            try {
                val packageInfo = pm.getPackageInfo(packageName, 0)
                // From API 28, longVersionCode gives the full 64-bit code; older releases only
                // have the int versionCode, which is widened here.
                appVersionCode = if (Build.VERSION.SDK_INT >= 28) {
                    packageInfo.longVersionCode
                } else {
                    packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // The 0 set above is returned when the package lookup fails.
                WelderexLogApi.exception(tag, e)
            }
            return appVersionCode
        }

        fun getAppVersionName(): String {
            val application = AppBaseApplication.getContext()
            val pm = application.packageManager
            val packageName = application.packageName
            val appVersionName = try {
                pm.getPackageInfo(packageName, 0).versionName.toString()
            } catch (e: PackageManager.NameNotFoundException) {
                WelderexLogApi.exception(tag, e)
                "1.0.0"
            }
            return appVersionName
        }

        fun getPackageVersionCode(packageName: String?): Long? {
            // A null or empty name returns null without querying PackageManager.
            if(packageName.isNullOrEmpty()) {
                return null
            }

            val appVersionCode = try {
                val ai = AppBaseApplication.getContext().packageManager.getPackageInfo(packageName, 0)
                if (Build.VERSION.SDK_INT >= 28) {
                    ai?.longVersionCode
                } else {
                    ai?.versionCode?.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that is not installed gives null, with no log.
                null
            }
            return appVersionCode
        }

        fun getPackageVersionName(packageName: String?): String? {
            if(packageName.isNullOrEmpty()) {
                return null
            }

            val appVersionName = try {
                val ai = AppBaseApplication.getContext().packageManager.getPackageInfo(packageName, 0)
                ai?.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            return appVersionName
        }

        /**
         * The result is the numeric difference at the first segment that differs, e.g. "1.10" vs
         * "1.9" gives 10 - 9 = 1. Missing or empty segments count as 0, so "1.2" and "1.2.0"
         * compare equal.
         */
        fun compareVersions(version1: String, version2: String): Int {
            return try {
                val v1Array = version1.split(".")
                val v2Array = version2.split(".")
                var num = if (v1Array.size > v2Array.size) v1Array.size else v2Array.size
                for (i in 0 until num) {
                    val n1 = if((v1Array.size > i) && v1Array[i].isNotEmpty()) v1Array[i] else "0"
                    val n2 = if((v2Array.size > i) && v2Array[i].isNotEmpty()) v2Array[i] else "0"
                    // Segments are compared as numbers, so "01" and "1" are equal.
                    if (n1.toInt() != n2.toInt()) {
                        return (n1.toInt() - n2.toInt())
                    }
                }
                0
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                0
            }
        }
    }
}
