package com.welderex.framework.api

import org.json.JSONObject
import welderex.hub.FrameworkPrefDelegate
import welderex.hub.JsonCheck
import welderex.hub.LearningRecordManager

/**
 * The framework's learning facade: the learning and check-in records.
 */
class WelderexAppLearningApi {
    companion object {
        /** The current user's learning records that the sync sends under [key]. */
        fun getLearningDataForSync(key: String): Any? =
            LearningRecordManager.buildSyncData(WelderexAppAccountApi.getCurrentLoginUserUid(), key)

        /** Where the current user's check-in camp registration (the server's last answer) is kept. */
        fun checkInCampInfoKey(): String = "checkin_camp_info_" + WelderexAppAccountApi.getCurrentLoginUserUid()

        /** The current user's check-in camp registration (its "list_id" is the word list); null when none is kept. */
        fun getCheckInCampRegisterInfo(): JSONObject? =
            FrameworkPrefDelegate.getPreferences().getString(checkInCampInfoKey(), null)?.let { JsonCheck.parseJsonObject(it) }

        /** Today's reviews in the check-in camp start again from none. */
        fun clearUserCheckinCampReviewData() {
            val info = getCheckInCampRegisterInfo() ?: return
            FrameworkPrefDelegate.putValue(checkInCampInfoKey(), info.put("todaytimes", 0).toString())
        }

        /** Today's reviews and today's most, as "times_max"; null when the user has no registration. */
        fun getUserCheckinCampProgress(): String? =
            getCheckInCampRegisterInfo()?.let { "${it.optInt("todaytimes")}_${it.optInt("todaymax")}" }

        /** Whether today's new words are learned: today's check-in is recorded. */
        fun isCheckinCampNewWordsLearned(): Boolean = LearningRecordManager.hasCheckInToday()
    }
}
