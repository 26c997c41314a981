/*
 * Maps a delegated Kotlin property onto one key of a single private SharedPreferences file. The
 * typed getter or editor call is picked from the runtime type of the default or the assigned
 * value. The companion exposes two String keys through get and set helpers; each creates a
 * delegate in a local variable, so every call reads or writes the preference directly.
 */
package welderex.hub

import android.content.Context
import android.content.SharedPreferences
import com.welderex.log.api.WelderexLogApi
import kotlin.reflect.KProperty

class PrefDelegate<T>(private val context: Context, private val prefName: String, private val defaultValue: T) {
    /**
     * The file name is fixed, so prefName only chooses the key within it.
     */
    private val prefFileName: String = "com_welderex_module_log"
    private val sharedPreference: SharedPreferences by lazy {
        context.applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
    }


    /**
     * The getter is chosen by the runtime type of default, so a key stored under another type
     * makes SharedPreferences throw ClassCastException. A null from getString or getStringSet
     * becomes "" or an empty set.
     */
    private fun readPreference(name: String, default: T): T = with(sharedPreference) {
        val res: Any = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default) ?: ""
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            is Set<*> -> getStringSet(name,
                    default as Set<String>
            ) ?: setOf<String>()
            else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
        }
        @Suppress("UNCHECKED_CAST")
        return res as T
    }


    /**
     * apply updates the in-memory values at once and writes to disk in the background. An
     * unsupported type throws before apply is reached.
     */
    private fun writePreference(name: String, value: T) = with(sharedPreference.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            is Set<*> -> putStringSet(name,
                    value as Set<String>
            )
            else -> throw IllegalArgumentException("SharedPreferences can't be save this type value=${value}")
        }.apply()
    }


    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = readPreference(prefName, defaultValue)


    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = writePreference(prefName, value)

    companion object {
        const val keyDdVer = "010001"
        fun getDdVer(context: Context): String {
            val ddVer: String by PrefDelegate(context.applicationContext, keyDdVer,
                    ""
            )
            return ddVer
        }
        fun setDdVer(context: Context, ver: String) {
            var ddVer: String by PrefDelegate(context.applicationContext, keyDdVer,
                    ""
            )
            ddVer = ver
        }

        const val keyPublicIp = "010002"
        // A null context is logged and yields "" without touching preferences.
        fun getPublicIp2(context: Context?): String {
            if (context == null) {
                WelderexLogApi.eLog("[dns] getPublicIp() context is null")
                return ""
            }
            val pIData: String by PrefDelegate(context.applicationContext, keyPublicIp,
                    ""
            )
            return pIData
        }
        // A null context is logged and the value is not stored.
        fun setPublicIp2(context: Context?, data: String) {
            if (context == null) {
                WelderexLogApi.eLog("[dns] setPublicIp() context is null")
                return
            }
            var pIData: String by PrefDelegate(context.applicationContext, keyPublicIp,
                    ""
            )
            pIData = data
        }
    }
}
