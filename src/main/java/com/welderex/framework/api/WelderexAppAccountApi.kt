package com.welderex.framework.api

import android.app.Activity
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import welderex.hub.AccountManager
import welderex.hub.AppResourceManager

/**
 * The framework's account facade: hands on to [AccountManager].
 */
class WelderexAppAccountApi {
    companion object {
        /** The uid of the user logged in, "0" when nobody is. */
        @get:JvmName("currentLoginUserUidValue")
        val currentLoginUserUid: String
            get() = if (isLogin) AccountManager.uid else "0"

        /**
         * The getter is renamed with JvmName so this Java-facing function can keep the getX name
         * without a clash. The same pattern recurs below.
         */
        fun getCurrentLoginUserUid(): String = currentLoginUserUid

        /** The account that was logged in last and has logged out since. */
        fun getLastLoginUserInfo(): AppAccountInfo? = AccountManager.getStoredUserInfo()

        /** Logs the current user out. */
        fun quitCurrentAccount() {
            AccountManager.logout()
        }

        /**
         * Stores the account and makes it the current one; its uid and auth are backed up, or
         * the backup is cleared when the account is logged out (auth "-1").
         */
        fun saveUserInfo(info: AppAccountInfo?) {
            // AccountManager is set first, then the resource manager, then the backup. A null info
            // passes null uid and auth on.
            AccountManager.setUserInfo(info)
            AppResourceManager.instance.setAppAccountInfo(info)
            AccountManager.saveEncryptedCredentials(info?.uid, info?.auth)
        }

        /** The account logged in now (or its logged-out record, auth "-1"). */
        @get:JvmName("loginUserInfoValue")
        val loginUserInfo: AppAccountInfo?
            get() = AccountManager.getUserInfo()

        fun getLoginUserInfo(): AppAccountInfo? = loginUserInfo
    

        /** Whether [info] is a logged-in account (or a backed-up login stands for it). */
        fun isLogin(info: AppAccountInfo?): Boolean = AccountManager.hasValidSession(info)

        /** Whether a user is logged in with a valid session. */
        @get:JvmName("isLoginValue")
        val isLogin: Boolean
            get() = isLogin(loginUserInfo)

        fun isLogin(): Boolean = isLogin

        /** Opens the login over [activity] (a web page's `requestLogin` looks it up by name). */
        @JvmStatic
        fun openWelderexAccountModule(activity: Activity?) = AppBaseApplication.getInstance().startLogin(activity)
    }
}
