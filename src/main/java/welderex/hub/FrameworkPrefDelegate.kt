/*
 * Keeps typed values in one private SharedPreferences file. The companion opens that file lazily
 * from the application instance, and all static writers and delegate instances share it. The
 * delegate maps a Kotlin property to a fixed key, so reads and writes go straight to the store
 * with no cache. Each write calls apply, which commits the change in the background.
 */
package welderex.hub

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import kotlin.reflect.KProperty

/**
 * Property delegate that reads and writes a value of type [T] in the shared preferences under [name].
 */
class FrameworkPrefDelegate<T> constructor(val name: String, private val defaultValue: T) {


    companion object{
        /**
         * Opened on first use, so AppBaseApplication.getInstance() must already return the running
         * application by then.
         */
        private val sharedPreference: SharedPreferences by lazy{ AppBaseApplication.getInstance().getSharedPreferences("com_welderex_module_framework", Context.MODE_PRIVATE) }
        fun getPreferences() = sharedPreference

        private val TAG: String by lazy { FrameworkPrefDelegate::class.java.simpleName }

        /**
         * Writes every entry of the ContentValues in one editor and one apply, so the values are
         * saved together. An entry of a type not handled here is logged and skipped, and the other
         * entries are still written.
         */
        fun putAll(contentValues: ContentValues){
            val editor = getPreferences().edit()
            contentValues.keySet().forEach {
                val result = contentValues.get(it)
                if(result is Long){
                    editor.putLong(it, result)
                }else if(result is String){
                    editor.putString(it, result)
                }else if(result is Int){
                    editor.putInt(it, result)
                }else if(result is Boolean){
                    editor.putBoolean(it, result)
                }else if(result is Float){
                    editor.putFloat(it, result)
                }else if (result is Set<*>) {
                    @Suppress("UNCHECKED_CAST")
                    editor.putStringSet(it, result as Set<String>)
                }else{
                    WelderexLogApi.eLog("SharedPreferences can't be save this type key=$it value=$result")
                }
            }
            editor.apply()
        }
        /**
         * Same type dispatch as putAll, for a single key. An unsupported type is only logged, and
         * apply still runs with nothing written.
         */
        fun putValue(key: String, result: Any) {
            val editor = getPreferences().edit()
            if (result is Long) {
                editor.putLong(key, result)
            } else if (result is String) {
                editor.putString(key, result)
            } else if (result is Int) {
                editor.putInt(key, result)
            } else if (result is Boolean) {
                editor.putBoolean(key, result)
            } else if (result is Float) {
                editor.putFloat(key, result)
            } else if (result is Set<*>) {
                @Suppress("UNCHECKED_CAST")
                editor.putStringSet(key, result as Set<String>)
            } else {
                WelderexLogApi.eLog("SharedPreferences can't be save this type key=$key value=$result")
            }
            editor.apply()
        }





        const val code00000 = "00000"
        const val code00001 = "00001"
        const val code00002 = "00002"
        const val code00003 = "00003"
        const val code0001 = "0001"
        const val code0002 = "0002"

        const val code0003 = "0003"

        const val code0004 = "0004"
        const val code0005 = "0005"
        const val code0006 = "0006"
        const val code0007 = "0007"

        const val code0008 = "0008"
        const val code0009 = "0009"
        const val code0010 = "0010"
        const val code0011 = "0011"
        const val code0012 = "0012"
        const val code0013 = "0013"
        const val code0014 = "0014"
        const val code0015 = "0015"
        const val code0016 = "0016"
        const val code0017 = "0017"
        const val code0018 = "0018"
        const val code0019 = "0019"
        const val code0065 = "0065"
        const val code0020 = "0020"
        const val code0066 = "0066"
        const val code0023 = "0023"
        const val code00670 = "00670"
        const val code0024 = "0024"
        const val code00671 = "00671"
        const val code0026 = "0026"
        const val code00672 = "00672"
        const val code0027 = "0027"
        const val code00673 = "00673"
        const val code0028 = "0028"
        const val code006740 = "006740_"
        const val code0029 = "0029"
        const val code0067410 = "0067410_"
        const val code0030 = "0030"
        const val code0067411 = "0067411_"
        const val code00301 = "00301"
        const val code0067412 = "0067412"
        const val code0031 = "0031"
        const val code006743 = "006743_"
        const val code0032 = "0032"
        const val code006744 = "006744_"
        const val code00330 = "00330"
        const val code006745 = "006745_"
        const val code00331  = "00331"
        const val code006746 = "006746_"
        const val code00332 = "00332"
        const val code00676 = "00676"
        const val code00333 = "00333"
        const val code006770 = "006770"
        const val code00334 = "00334"
        const val code006771 = "006771"
        const val code00335 = "00335"
        const val code006772 = "006772"
        const val code00371 = "00371"
        const val code006780 = "006780"
        const val code0038 = "0038"
        const val code006781 = "006781"
        const val code0039 = "0039"
        const val code0067821 = "0067821"
        const val code0040 = "0040"
        const val code00679 = "00679"
        const val code0041 = "0041"
        const val code00680 = "00680"
        const val code0042 = "0042"
        const val code00681 = "00681"
        const val code00421 = "00421"
        const val code00682 = "00682_"
        const val code0043 = "0043"
        const val code00683 = "00683_"
        const val code0044 = "0044_"
        const val code00440 = "00440_"

        const val code0045 = "0045"


        const val code0047 = "0047"
        const val code0049 = "0049"
        const val code0050 = "0050"
        const val code0052 = "0052"
        const val code0053 = "0053_"
        const val code0054 = "0054"
        const val code0055 = "0055"
        const val code0057 = "0057"
        const val code0058 = "0058"

        const val code00590 = "00590"
        const val code00591 = "00591"
        const val code00592 = "00592"
        const val code00593 = "00593"
        const val code00594 = "00594"
        const val code00595 = "00595"
        const val code00596 = "00596"
        const val code00597 = "00597"
        const val code0060 = "0060"
        const val code00601 = "00601"
        const val code0062 = "0062"
        const val code0063 = "0063"
        const val code00640 = "00640"
        const val code00641 = "00641"
    }

    /**
     * The branch is chosen by the runtime type of the default, not by T. For example, a default of
     * 0L reads getLong(name, 0L). A null default matches no branch and throws. If the stored value
     * has a different type under the same key, SharedPreferences throws ClassCastException.
     */
    private fun readValue(name: String, default: T): T {
        val preferences =  getPreferences()
        return when (default) {
            is Long -> preferences.getLong(name, default)
            is String -> preferences.getString(name, default) ?: ""
            is Int -> preferences.getInt(name, default)
            is Boolean -> preferences.getBoolean(name, default)
            is Float -> preferences.getFloat(name, default)
            is Set<*> -> {
                @Suppress("UNCHECKED_CAST")
                preferences.getStringSet(name, default as Set<String>) ?: emptySet<String>()
            }
            else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
        } as T
    }

    /**
     * Dispatches on the runtime type of the value. An unsupported type throws before apply runs,
     * so nothing is written.
     */
    private fun writeValue(key: String, value: T) {
        getPreferences().edit().apply {
            // Each put returns the Editor, so the when yields the Editor, and the trailing apply()
            // here is the Editor's commit, not Kotlin's scope function.
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Set<*> -> {
                    @Suppress("UNCHECKED_CAST")
                    putStringSet(key, value as Set<String>)
                }
                else -> throw IllegalArgumentException("SharedPreferences can't be save this type value=$value")
            }.apply()
        }
    }

    /**
     * thisRef and property are ignored, so the key is always name. Two delegates given the same
     * name read and write the same entry.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = readValue(name, defaultValue)

    /**
     * Each assignment opens a new editor and commits it on its own, so several property writes in
     * a row are not grouped.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = writeValue(name, value)
}
