/*
 * Builds the "mixsync" cdata for syncing learning data. It holds the device type id as dtype, plus
 * a nested cdata object with the stored learning duration and the training data, each under a key
 * hashed by SyncKeyHelper.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLearningApi
import com.welderex.framework.api.WelderexAppUiApi
import org.json.JSONObject

internal object LearningSyncCdataWriter : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        cdata.put("action", "mixsync")
        cdata.put("dtype", "" + WelderexAppEnvApi.Companion.getAtypeId())
        val cdataObject = JSONObject()

        // On wear devices the duration key gets the device type as a suffix, so each device type
        // keeps its own duration value.
        val durationKey = SyncKeyHelper.hashKey("learningduration" + if (WelderexAppUiApi.Companion.isWearDevice) "_" + WelderexAppUiApi.Companion.getDeviceType() else "")
        val durationValue = SyncKeyHelper.readValue(durationKey)
        cdataObject.put(durationKey, durationValue)

        val learningKey = SyncKeyHelper.hashKey("training")
        val learningData = WelderexAppLearningApi.Companion.getLearningDataForSync(learningKey)
        cdataObject.put(learningKey, learningData)

        cdata.put("cdata", cdataObject)
    }
}
