package com.welderex.framework.api

import welderex.hub.LearningRecordManager

/**
 * The framework's learning facade: the learning and check-in records.
 */
class WelderexAppLearningApi {
    companion object {
        /** The current user's learning records that the sync sends under [key]. */
        fun getLearningDataForSync(key: String): Any? =
            LearningRecordManager.buildSyncData(WelderexAppAccountApi.getCurrentLoginUserUid(), key)
    }
}
