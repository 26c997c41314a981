/*
 * Stores typed values in one private SharedPreferences file, either through Kotlin property
 * delegation or through the companion's putValue. A delegated property reads through getValue and
 * readValue and writes through setValue and writeValue. Both paths are keyed by the constructor's
 * name, not by the delegated property's own name. The preferences object is created lazily on
 * first use from the application context, so DigitizeApplication must be available before any read
 * or write. Reads and writes pick the typed SharedPreferences call from the runtime type of the
 * value or default, and each read and write is logged with its key and value.
 */
package welderex.hub

import android.content.Context
import cn.telleto.android.digitize.app.DigitizeApplication
import com.welderex.log.api.WelderexLogApi
import kotlin.reflect.KProperty

/** Property delegate that reads and writes its value in the shared preferences. */
class PreferenceProperty<T>(
    val name: String,
    val defaultValue: T
) {

    /**
     * Chooses the getter from the runtime type of defaultValue, not from T, so a
     * PreferenceProperty<Any> built with 5 reads with getInt. A null default matches no branch and
     * throws IllegalArgumentException, as does a Double or any other unsupported type. If the
     * stored entry has a different type than the default, SharedPreferences throws
     * ClassCastException; for example, 5L written by putValue and then read with a default of 0.
     */
    private fun readValue(
        key: String, defaultValue: T
    ): T {
        val value = with(preferences()) {
            // getString and getStringSet are typed as nullable in Kotlin, so the elvis branches
            // turn a null into an empty string or set before the unchecked cast to T.
            when (defaultValue) {
                is Long -> getLong(key, defaultValue)
                is String -> getString(key, defaultValue) ?: ""
                is Int -> getInt(key, defaultValue)
                is Boolean -> getBoolean(key, defaultValue)
                is Float -> getFloat(key, defaultValue)
                is Set<*> -> getStringSet(key, defaultValue as Set<String>) ?: emptySet<String>()
                else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
            }
        } as T

        // Logged after the read, so the logged value is what the caller receives, including the
        // default when the key is absent.
        WelderexLogApi.info(tag, "getSharedPreferences(key=$key, value=$value)")
        return value
    }

    /**
     * Mirrors readValue's dispatch on the value's runtime type. An unsupported type throws before
     * apply runs, so nothing is written for that call.
     */
    private fun writeValue(key: String, value: T) {
        with(preferences().edit()) {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                is Set<*> -> putStringSet(key, value as Set<String>)
                else -> throw IllegalArgumentException("SharedPreferences can't be save this type")
            }
        }.apply()
        // apply queues the disk write asynchronously but updates the in-memory preferences at
        // once, so a getValue right after a setValue already sees the new value.
        WelderexLogApi.info(tag, "putSharedPreferences(key=$key, value=$value)")
    }

    /**
     * Ignores thisRef and property, so every delegate built with the same name reads the same
     * entry, whatever property or object it is attached to.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readValue(name, defaultValue)
    }

    /**
     * Writes under name too. With T as Any, a value of another type than defaultValue is stored as
     * that type, and later reads with the original default hit the ClassCastException described on
     * readValue.
     */
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writeValue(name, value)
    }

    /**
     * Holds the one preferences handle and logging tag shared by all instances, along with the key
     * constants.
     */
    companion object PrefsHelper {
        private val tag by lazy { PreferenceProperty::class.java.simpleName }

        /**
         * Resolved only on first access; lazy's default mode synchronizes that first
         * initialization, and later calls reuse the same object for every delegate and for
         * putValue.
         */
        private val preferenceLazy by lazy {
            DigitizeApplication.getInstance()
                .applicationContext
                .getSharedPreferences(
                    "hdlg_ryhbsn1", Context.MODE_PRIVATE
                )
        }

        private fun preferences() = preferenceLazy
        /**
         * Writes without a delegate. value is a non-null Any, so it takes the same branches as
         * writeValue. Readers must use a default of the same type; for example, putValue(k, true)
         * is read back only through a delegate with a Boolean default.
         */
        fun putValue(key: String, value: Any) {
            with(preferences().edit()) {
                when (value) {
                    is Long -> putLong(key, value)
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Float -> putFloat(key, value)
                    is Set<*> -> putStringSet(key, value as Set<String>)
                    else -> throw IllegalArgumentException("SharedPreferences can't be save this type")
                }
            }.apply()
            WelderexLogApi.info(tag, "putSharedPreferences(key=$key, value=$value)")
        }

        /**
         * Compile-time string constants reachable as PreferenceProperty.CODE_ names, usable as a
         * delegate name or a putValue key. Their declaration order has no effect, since code
         * refers to them by name.
         */
        const val CODE_015_02 = "015_02"
        const val CODE_042 = "042"
        const val CODE_087 = "087"
        const val CODE_141 = "141"
        const val CODE_015_03 = "015_03"
        const val CODE_043 = "043"
        const val CODE_090_A = "090"
        const val CODE_142 = "142"
        const val CODE_015_04 = "015_04"
        const val CODE_043_01 = "043_01"
        const val CODE_090_B = "090"
        const val CODE_143 = "143"
        const val CODE_015_05 = "015_05"
        const val CODE_044_01 = "044_01"
        const val CODE_091 = "091"
        const val CODE_144 = "144"
        const val CODE_015_06 = "015_06"
        const val CODE_043_02 = "043_02"
        const val CODE_092 = "092"
        const val CODE_145 = "145"
        const val CODE_015_07 = "015_07"
        const val CODE_044_02 = "044_02"
        const val CODE_093 = "093"
        const val CODE_015_08 = "015_08"
        const val CODE_045 = "045"
        const val CODE_095 = "095"
        const val CODE_015_09 = "015_09"
        const val CODE_046 = "046"
        const val CODE_096 = "096"
        const val CODE_015_10 = "015_10"
        const val CODE_047 = "047"
        const val CODE_097 = "097"
        const val CODE_015_11 = "015_11"
        const val CODE_047_1 = "047_1"
        const val CODE_098 = "098"
        const val CODE_015_12 = "015_12"
        const val CODE_048_1 = "048_1"
        const val CODE_098_1 = "098_1"
        const val CODE_015_13 = "015_13"
        const val CODE_049_1 = "049_1"
        const val CODE_098_2 = "098_2"
        const val CODE_015_14 = "015_14"
        const val CODE_048_2 = "048_2"
        const val CODE_098_3 = "098_3"
        const val CODE_015_15 = "015_15"
        const val CODE_049_2 = "049_2"
        const val CODE_098_4 = "098_4"
        const val CODE_015_16 = "015_16"
        const val CODE_050_1 = "050_1"
        const val CODE_098_5 = "098_5"
        const val CODE_015_17 = "015_17"
        const val CODE_050_2 = "050_2"
        const val CODE_099 = "099"
        const val CODE_015_18 = "015_18"
        const val CODE_051 = "051"
        const val CODE_100_1 = "100_1"
        const val CODE_015_19 = "015_19"
        const val CODE_052 = "052"
        const val CODE_100_2 = "100_2"
        const val CODE_015_20 = "015_20"
        const val CODE_053 = "053"
        const val CODE_101 = "101"
        const val CODE_015_21 = "015_21"
        const val CODE_054 = "054"
        const val CODE_102_1 = "102_1"
        const val CODE_015_22 = "015_22"
        const val CODE_055 = "055"
        const val CODE_103_ = "103_"
        const val CODE_015_23 = "015_23"
        const val CODE_056 = "056"
        const val CODE_104_ = "104_"
        const val CODE_015_24 = "015_24"
        const val CODE_057 = "057"
        /**
         * KEY_ constants hold word-like strings rather than numeric codes, but they pass through
         * the same typed read and write paths as the CODE_ values when used as a name or key.
         */
        const val KEY_UPDATE_MAINTAIN_SHOWN_TS = "update_maintain_shown_ts"
        const val CODE_015_25 = "015_25"
        const val CODE_058 = "058"
        const val KEY_STUDY_REMIND_USER_TIME_ = "study_remind_user_time_"
        const val CODE_015_26 = "015_26"
        const val CODE_059 = "059"
        const val CODE_109 = "109"
        const val CODE_016 = "016"
        const val CODE_060 = "060"
        const val CODE_110 = "110"
        const val CODE_018 = "018"
        const val CODE_061 = "061"
        const val CODE_111 = "111"
        const val CODE_019 = "019"
        const val CODE_062 = "062"
        const val CODE_112 = "112"
        const val CODE_020 = "020"
        const val CODE_063 = "063"
        const val CODE_113 = "113"
        const val CODE_021 = "021"
        const val CODE_064 = "064"
        const val CODE_114 = "114"
        const val CODE_0001 = "0001"
        const val CODE_022 = "022"
        const val CODE_065 = "065"
        const val CODE_115 = "115"
        const val CODE_0002 = "0002"
        const val CODE_023 = "023"
        const val CODE_066 = "066"
        const val KEY_WELDEREX25 = "welderex25"
        const val CODE_001 = "001"
        const val CODE_028 = "028"
        const val CODE_067 = "067"
        const val KEY_WELDEREX26 = "welderex26"
        const val CODE_002 = "002"
        const val CODE_029 = "029"
        const val CODE_068 = "068"
        const val KEY_WELDEREX27 = "welderex27"
        const val CODE_005 = "005"
        const val CODE_032 = "032"
        const val CODE_069 = "069"
        const val KEY_WELDEREX28 = "welderex28"
        const val CODE_006 = "006"
        const val CODE_033_1 = "033_1"
        const val CODE_070 = "070"
        const val KEY_WELDEREX29 = "welderex29"
        const val CODE_007 = "007"
        const val CODE_033_2 = "033_2"
        const val CODE_071 = "071"
        const val CODE_117 = "117"
        const val CODE_008 = "008"
        const val CODE_033_3_A = "033_3"
        const val CODE_072 = "072"
        const val CODE_119 = "119"
        const val CODE_009 = "009"
        const val CODE_033_3_B = "033_3"
        const val CODE_073 = "073"
        const val CODE_120 = "120"
        const val CODE_010 = "010"
        const val CODE_034_1 = "034_1"
        const val CODE_074 = "074"
        const val CODE_118 = "118"
        const val CODE_011 = "011"
        const val CODE_034_2 = "034_2"
        const val CODE_075 = "075"
        const val CODE_121 = "121"
        const val CODE_012 = "012"
        const val CODE_035 = "035"
        const val CODE_076 = "076"
        const val CODE_122 = "122"
        const val CODE_013 = "013"
        const val CODE_036_1 = "036_1"
        const val CODE_077 = "077"
        const val CODE_123 = "123"
        const val CODE_014_01 = "014_01"
        const val CODE_037_1 = "037_1"
        const val CODE_078 = "078"
        const val CODE_130 = "130"
        const val CODE_014_02 = "014_02"
        const val CODE_038_1 = "038_1"
        const val CODE_079_ = "079_"
        const val CODE_132 = "132"
        const val CODE_014_021 = "014_021"
        const val CODE_036 = "036"
        const val CODE_080 = "080"
        const val CODE_131 = "131"
        const val CODE_014_03 = "014_03"
        const val CODE_037 = "037"
        const val CODE_081 = "081"
        const val CODE_133 = "133"
        const val CODE_014_04 = "014_04"
        const val CODE_038 = "038"
        const val CODE_082 = "082"
        const val CODE_134_ = "134_"
        const val CODE_014_05 = "014_05"
        const val CODE_039 = "039"
        const val CODE_083 = "083"
        const val CODE_136_ = "136_"
        const val CODE_014_07 = "014_07"
        const val CODE_040 = "040"
        const val CODE_085_1 = "085_1"
        const val CODE_137_ = "137_"
        const val CODE_014_06 = "014_06"
        const val CODE_041 = "041"
        const val CODE_085_2 = "085_2"
        const val CODE_138 = "138"
        const val CODE_015_01 = "015_01"
        const val CODE_041_1 = "041_1"
        const val CODE_086_ = "086_"
        const val CODE_140 = "140"
    }
}
