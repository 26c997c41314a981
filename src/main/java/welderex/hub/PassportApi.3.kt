package welderex.hub

import com.welderex.account.repo.network.pojo.AccountThirdPartBindBean
import com.welderex.account.repo.network.pojo.AccountWxLoginBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import com.welderex.log.api.WelderexLogApi

class PassportApi {
    companion object {

        fun fetchWxUserInfo(openId: String?, accessToken: String?): AccountWxLoginBean {
            try {
                val url = "https://api.weixin.qq.com/sns/userinfo?access_token=$accessToken&openid=$openId&lang=zh-CN"
                // the query carries the access token, so only the endpoint is logged
                WelderexLogApi.error(TAG, "userinfo url: ${url.substringBefore('?')}")
                val jsonStr: String? = WelderexAppRequestApi.stringRequest(url, null, false)
                val ret: AccountWxLoginBean? = WelderexAppJsonApi.fromJson<AccountWxLoginBean>(jsonStr)
                // Success needs a non-empty unionid. A profile without one is treated the same as
                // a failed request.
                if (ret != null && !ret.unionid.isNullOrEmpty()) {
                    ret.state = 1
                    return ret
                }
            } catch (ex: Exception) {
                WelderexLogApi.exception(TAG, ex)
            }
            // This is reached both on exceptions and on responses without a unionid. Callers see
            // one -17 "not logged in" result for either case.
            val ret = AccountWxLoginBean()
            ret.state = -17
            ret.msg = AppBaseApplication.instance.getString(R.string.Message_Not_Login)
            return ret
        }

        fun fetchWxAccessToken(appId: String?, secret: String?, code: String): AccountWxLoginBean {
            try {
                val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=$appId&secret=$secret&code=$code&grant_type=authorization_code"
                // the query carries the app secret, so only the endpoint is logged
                WelderexLogApi.error(TAG, "accessToken url: ${url.substringBefore('?')}")
                val jsonStr: String? = WelderexAppRequestApi.stringRequest(url, null, false)
                val ret: AccountWxLoginBean? = WelderexAppJsonApi.fromJson<AccountWxLoginBean>(jsonStr)
                // A token response counts as success only when it carries a non-empty unionid.
                // Anything else, including a null parse, falls through to the -17 result.
                if (ret != null && !ret.unionid.isNullOrEmpty()) {
                    ret.state = 1
                    return ret
                }
            } catch (ex: Exception) {
                WelderexLogApi.exception(TAG, ex)
            }

            val ret = AccountWxLoginBean()
            ret.state = -17
            ret.msg = AppBaseApplication.instance.getString(R.string.Message_Not_Login)
            return ret
        }

        fun bindThirdPartAccount(type: Int, openId: String?, flag: Boolean): AccountThirdPartBindBean {
            var ret = WelderexAppRequestApi.jsonBeanRequest<AccountThirdPartBindBean>("passport.", "thirdpart_bind.php?") { cdata ->
                cdata.put("type", type)
                cdata.put("openid", openId)
                // The server takes the flag as the integer 1 or 0, not as a boolean.
                cdata.put("flag", if (flag) 1 else 0)
            }
            // On success the server payload is discarded and a fresh bean carrying only state 1 is
            // returned.
            if (ret.state == 1) {
                ret = AccountThirdPartBindBean()
                ret.state = 1
            } else if (ret.state == 4) {
                // State 4 without org_acc is reported to the caller as not logged in (-17). With
                // org_acc the bean is kept, so the caller can read org_acc under state -9999.
                if (ret.org_acc.isNullOrEmpty()) {
                    ret = AccountThirdPartBindBean()
                    ret.state = -17
                    ret.msg = AppBaseApplication.instance.getString(R.string.Message_Not_Login)
                } else {
                    ret.state = -9999
                }
            }
            return ret
        }

        fun updateEmail(email: String): AppBaseRequestBean {
            val ret = WelderexAppRequestApi.jsonBeanRequest<AppBaseRequestBean>("passport.", "update.php?") { cdata ->
                cdata.put("email", email)
            }
            if (ret.state == 1) {
                val loginUserInfo = WelderexAppAccountApi.loginUserInfo
                loginUserInfo?.email = email
                // The email becomes the username only when no username is set, so an existing name
                // is never overwritten.
                if (loginUserInfo?.username.isNullOrEmpty() && loginUserInfo != null) {
                    loginUserInfo.username = email
                }
                WelderexAppAccountApi.saveUserInfo(loginUserInfo)
                // A new bean is returned so the caller gets state 1 with a null message, not the
                // server's payload.
                return AppBaseRequestBean(1, null)
            }
            return ret
        }
    }
}
