package welderex.hub

import android.content.Intent
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.framework.repo.config.AppNativeApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.log.api.WelderexLogApi

/**
 * Manages user account operations.
 * Handles login validation, credential storage with encryption,
 * and user info management.
 */
class AccountManager {
    companion object {

        private val tag  by lazy { AccountManager::class.java.simpleName }

        /**
         * An empty value or a sentinel ("0" uid, "-1" auth) resets both keys together, so a
         * half-saved pair is never kept.
         */
        fun saveEncryptedCredentials(uid: String?, auth: String?) {
            if (uid.isNullOrEmpty() || uid == "0" || auth.isNullOrEmpty() || auth == "-1") {
                FrameworkPrefDelegate.putValue("00001", "0")
                FrameworkPrefDelegate.putValue("00002", "-1")
                return
            }

            // A null encryption result is stored as an empty string, which isLoggedIn treats as no
            // backup.
            FrameworkPrefDelegate.putValue("00001", WelderexLogApi.encrypt(uid, AppNativeApi.h()) ?: "")
            FrameworkPrefDelegate.putValue("00002", WelderexLogApi.encrypt(auth, AppNativeApi.h()) ?: "")
        }

        /**
         * Gets current user info, with fallback to backup credentials.
         */
        fun getUserInfo(): AppAccountInfo? {
            var info = AppResourceManager.instance.getAppAccountInfo()

            // The store and backup are read only on a cache miss; once cached, later calls return
            // the same object.
            if (info == null) {
                info = AccountStore.loadAnyAccount()
                WelderexLogApi.info(tag, "getuserInfo() uid=${info.uid} auth=***")

                // Either sentinel alone triggers restoring from backup; each field is replaced
                // only if its backup is set.
                if (info.uid == "0" || info.auth == "-1") {
                    val backUpUid by FrameworkPrefDelegate("00001", "0")
                    if (backUpUid != "0") {
                        info.uid = WelderexLogApi.decrypt(backUpUid, AppNativeApi.h())
                    }
                    val backUpAuth by FrameworkPrefDelegate("00002", "-1")
                    if (backUpAuth != "-1") {
                        info.auth = WelderexLogApi.decrypt(backUpAuth, AppNativeApi.h())
                    }
                }

                // Cached even when the restore left sentinels, so the backup is not read again on
                // later calls.
                AppResourceManager.instance.setAppAccountInfo(info)
            }

            return info
        }

        /**
         * Checks if user is logged in.
         */
        fun isLoggedIn(): Boolean {
            val info = getUserInfo()
            val auth = info?.auth

            // The backup values are checked only against their sentinels and emptiness, without
            // decrypting them.
            return if (auth.isNullOrEmpty() || auth == "-1") {
                val backUpUid by FrameworkPrefDelegate("00001", "0")
                val backUpAuth by FrameworkPrefDelegate("00002", "-1")
                !backUpUid.isNullOrEmpty()
                    && backUpUid != "0"
                    && !backUpAuth.isNullOrEmpty()
                    && backUpAuth != "-1"
            } else {
                true
            }
        }

        /**
         * Checks if there's a valid session.
         */
        fun hasValidSession(info: AppAccountInfo?): Boolean {
            val auth = info?.auth

            // A null info gives a null auth, so the result then depends on the backup keys alone.
            return if (auth.isNullOrEmpty() || auth == "-1") {
                val backUpUid by FrameworkPrefDelegate("00001", "0")
                val backUpAuth by FrameworkPrefDelegate("00002", "-1")
                !backUpUid.isNullOrEmpty()
                    && backUpUid != "0"
                    && !backUpAuth.isNullOrEmpty()
                    && backUpAuth != "-1"
            } else {
                true
            }
        }

        /**
         * Quits current account and broadcasts logout.
         */
        fun logout() {
            val account = getUserInfo()
            if (hasValidSession(account)) {
                account?.auth = "-1"
                WelderexAppAccountApi.saveUserInfo(account)

                val ints = Intent(AppBaseConstant.getLoginStateAction())
                // Receivers read this extra as false to tell a logout apart from a login.
                ints.putExtra("user_is_login", false)
                AppBaseApplication.getInstance().sendBroadcast(ints)

                WelderexLogApi.nLog("app quitCurrentAccount success and notify!")
            }
        }

        // =========================================================================
        // Convenience properties
        // =========================================================================

        /**
         * Returns current auth token.
         */
        val auth: String
            get() = getUserInfo()?.auth ?: "-1"

        /**
         * Returns current user ID.
         */
        val uid: String
            get() = getUserInfo()?.uid ?: "0"

        /**
         * Gets stored user info.
         */
        fun getStoredUserInfo(): AppAccountInfo? {
            return AccountStore.findLatestAccount()
        }

        /**
         * Gets user info by account ID.
         */
        fun getUserInfoByUid(uid: String?): AppAccountInfo? {
            // A null uid returns null without querying the store.
            if (uid == null) return null
            return AccountStore.findAccountByUid(uid)
        }

        /**
         * Sets user info in the account store.
         */
        fun setUserInfo(info: AppAccountInfo?) {
            AccountStore.saveAccount(info)
        }
    

        /**
         * Logs in with what a sign-in gave: the carrier's one-key token, or the flash number and
         * ticket the server offered, binding a third party's [openId] of the sign-in's type
         * ([LoginHub.LoginFlow.type]) when one waits. The login request has no field for the third
         * party's [token].
         */
        fun loginByAuth(openId: String?, token: String?, aliFlashToken: String?, flashMob: String?, flashTicket: String?): AccountLoginBean =
            if (openId.isNullOrEmpty()) {
                PassportApi.requestLogin(aliFlashToken = aliFlashToken, flashMob = flashMob, flashTicket = flashTicket)
            } else {
                PassportApi.requestLogin(openId = openId, type = LoginHub.LoginFlow.type(), aliFlashToken = aliFlashToken,
                    flashMob = flashMob, flashTicket = flashTicket)
            }

        /** Tells the app's screens that the logged-in user changed. */
        fun notifyLoginChanged() {
            AppBaseApplication.getApp().sendBroadcast(
                Intent(AppBaseConstant.getLoginStateAction()).putExtra("user_is_login", isLoggedIn())
            )
        }

        /** Gives the logged-in user ([uid] null) the nickname and icon where it has none, and saves it. */
        fun updateUserInfo(uid: String?, nickname: String?, iconUrl: String?) {
            val info = (if (uid == null) getUserInfo() else getUserInfoByUid(uid)) ?: return
            if (info.nickname.isNullOrEmpty()) info.nickname = nickname
            if (info.iconUrl.isNullOrEmpty()) info.iconUrl = iconUrl
            WelderexAppAccountApi.saveUserInfo(info)
        }
    }
}
