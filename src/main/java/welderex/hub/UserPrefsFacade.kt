/*
 * Forwards each call to PageDurationDb, passing the uid of the logged-in user. The uid is read
 * from WelderexAppAccountApi on every call, so results follow whichever account is signed in at
 * that moment. No state is kept here.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppAccountApi

class UserPrefsFacade {

    companion object {
        /**
         * key defaults to 0 here and in getInt, so callers that omit it all use the same key.
         */
        fun setLong(key: Int = 0, value: Long) {
            PageDurationDb.recordDuration(WelderexAppAccountApi.currentLoginUserUid, key, value)
        }

        fun getInt(key: Int = 0): Int {
            return PageDurationDb.getStreakDays(WelderexAppAccountApi.currentLoginUserUid, key)
        }

        fun getLastTimestamp(): Long {
            return PageDurationDb.getLatestZeroTime(WelderexAppAccountApi.currentLoginUserUid)
        }

        /**
         * Sums the stored values for all given keys in one call; no keys passed goes straight
         * through to getDayCount.
         */
        fun getIntArray(vararg type: Int): Int {
            return PageDurationDb.getDayCount(WelderexAppAccountApi.currentLoginUserUid, *type)
        }

        fun getLong(key: Int): Long {
            return PageDurationDb.getTotalDuration(WelderexAppAccountApi.currentLoginUserUid,key)
        }

        /**
         * def is handed to getDurationOnDay unchanged; this method applies no default of its own.
         */
        fun getLongOrDefault(key: Int, def:Long): Long {
            return PageDurationDb.getDurationOnDay(WelderexAppAccountApi.currentLoginUserUid,key, def)
        }


        fun clear() {
            // Uses the uid current at call time, so a call made after switching accounts targets
            // the new account.
            PageDurationDb.clear(WelderexAppAccountApi.currentLoginUserUid)
        }
    }
}
