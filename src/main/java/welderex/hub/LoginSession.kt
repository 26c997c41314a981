/*
 * Saves a successful login as the current account. The previous account is always quit first. When
 * the response carries a user, an AppAccountInfo is built from that user and from the credentials
 * passed in, then saved. A refresh deadline is stored only if the user's refresh value is
 * positive.
 */
package welderex.hub

import android.text.TextUtils
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.repo.db.pojo.AppAccountInfo

class LoginSession {
    companion object {
        /**
         * 登陆成功 保存数据库信息并且要立即退出之前的账号
         */
        fun saveLoginAccount(
            loginBean: AccountLoginBean, type: Int, mobile: String?, email: String?,
            passwd: String?, openid: String?
        ) {
            // 保存账户前先退出之前的账号
            WelderexAppAccountApi.quitCurrentAccount()
            // 用户对象
            val userLoginInfo = loginBean.user ?: return
            // Reached only when the response has a user. By this point the previous account has
            // been quit even if the early return above was taken.
            val accountInfo = AppAccountInfo()
            accountInfo.uid = userLoginInfo.uid
            accountInfo.auth = userLoginInfo.auth
            accountInfo.accountType = type
            accountInfo.mobile = mobile
            accountInfo.openid = openid
            accountInfo.password = passwd
            accountInfo.email = email
            // Uses the mobile number as the username, falling back to the email when the mobile is
            // null or empty.
            accountInfo.username = if (TextUtils.isEmpty(mobile)) email else mobile
            accountInfo.loginTime = WelderexAppEnvApi.ts
            // Stores the password flag as the text "1" when a password was given and "0" when it
            // is null or empty.
            accountInfo.haspwd = if (TextUtils.isEmpty(passwd)) "0" else "1"
            WelderexAppAccountApi.saveUserInfo(accountInfo)
            // A zero or negative refresh value leaves the stored deadline untouched. Otherwise
            // refresh is scaled by 1000 and added to servertime, so a refresh of 3600 gives
            // servertime + 3,600,000.
            if (userLoginInfo.refresh > 0) {
                val refreshTime = WelderexAppEnvApi.servertime + userLoginInfo.refresh * 1000
                FrameworkPrefDelegate.putValue("0015", refreshTime)
            }
        }
    }
}
