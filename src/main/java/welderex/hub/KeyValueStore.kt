/*
 * Stores and reads string values in LabelCache under a key and an owner. Some helpers use the
 * logged-in user's uid as the owner, while putString and getStringOrEmpty share the fixed owner
 * "10000", so values written by one are read by the other. Long keys and values are turned into
 * decimal text, so putPairForCurrentUser(42, 7) stores "7" under "42" for the current uid, and
 * hasRecordAt(42) then finds it. Other helpers forward label recording and upload to LabelCache.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import org.json.JSONArray
import kotlin.Function1 as BooleanCallback

class KeyValueStore {
    companion object {
        /**
         * 是否曾记录过 label
         */
        fun hasRecordAt(label: Long): Boolean {
            val uid = WelderexAppAccountApi.currentLoginUserUid
            val value = LabelCache.getValue("$label", uid)
            // A missing value and an empty stored value both count as never recorded.
            return !value.isNullOrEmpty()
        }

        /**
         * 当前账号
         */
        fun putPairForCurrentUser(key: Long, value: Long) {
            val label = "$key"
            val marks = "$value"
            LabelCache.putValue(label, marks, WelderexAppAccountApi.currentLoginUserUid)
        }

        fun putString(key: String, value: String) {
            LabelCache.putValue(key, value, "10000")
        }

        /**
         * The default is read from servertime on each call that leaves the timestamp out.
         */
        fun putWithTimestamp(label: String?, timestamp: Long = WelderexAppEnvApi.servertime) {
            LabelCache.insertLabel(label, timestamp)
        }

        fun recordLabels(vararg label: String) {
            // The spread copies the vararg labels into a new array before it is passed to
            // LabelCache.
            LabelCache.insertLabels(arrayOf(*label))
        }

        fun uploadLabels(macth: Int, labelUploadTask: BooleanCallback<in JSONArray, Boolean>) {
            LabelCache.uploadLabels(macth, labelUploadTask)
        }

        fun getStringOrEmpty(key: String): String {
            // A missing value becomes an empty string, so callers never receive null.
            return LabelCache.getValue(key, "10000") ?: ""
        }
    }
}
