package welderex.hub

import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean

// This file shows part of the class PassportApi: the companion's password change, user-info update
// and login requests.
// Used here, declared elsewhere in the class:
//   private fun requestLogin(mobile: String?, mobcode: String?, openid: String?, type: String?, auth: String?, authType: Int, flag: String?, role: String? = null, appkey: String? = null, deviceid: String? = null): AccountLoginBean
class PassportApi {
	companion object {

		/**
		 * Resolved once, on first access, and kept for the life of the process; a null lookup
		 * becomes an empty string.
		 */
		private val cacheKey: String by lazy { WelderexAppEnvApi.orCreateKVWelderexAuthKey(WelderexAppEnvApi.AUTH_KEY) ?: kotlin.String() }

		// 修改密码，成功后更新本地 auth 和 uid
		fun changePassword(pwd: String, newpwd: String): AppBaseRequestBean {
			val accountApi = WelderexAppAccountApi
			val bean = WelderexAppRequestApi.jsonBeanRequest<AccountLoginBean>("passport.", "updatepwd.php?") { json ->
				json.put("pwd", pwd)
				json.put("newpwd", newpwd)
			}
			if (bean.state == 1) {
				// Local credentials are overwritten only when the server returns both auth and
				// uid; otherwise the stored login is kept as is.
				if (!bean.user?.auth.isNullOrEmpty() && !bean.user?.uid.isNullOrEmpty()) {
					// If no user is logged in this is null, and saveUserInfo is then called with
					// null.
					val loginUserInfo = accountApi.getLoginUserInfo()
					// bean.user is non-null here because the check above required both of its
					// fields.
					loginUserInfo?.uid = bean.user!!.uid
					loginUserInfo?.auth = bean.user!!.auth
					accountApi.saveUserInfo(loginUserInfo)
				}
				// On success the caller gets a fresh bean with state 1 and no payload, so the
				// returned user data is not passed on.
				return AppBaseRequestBean(1, null)
			}
			// On failure the server's bean is returned unchanged, so the caller sees its state.
			return bean
		}

		// 提交用户资料，成功后保存本地登录信息
		fun fetchUserInfo(unique: String?,
		                     mobile: String?, truename: String?,
		                     type: String? = null,
		                     rid: String? = null,
		                     gender: String? = null,
		                     area: String? = null,
		                     address: String? = null,
		                     bithdate: String? = null,
		                     idcard: String? = null,
		                     role: String? = null
		                     ): AppBaseRequestBean {
			// Read before the request so a null mobile can fall back to the stored one.
			val loginUserInfo = WelderexAppAccountApi.getLoginUserInfo()
			var bean = WelderexAppRequestApi.jsonBeanRequest<AppBaseRequestBean>("uc.", "ui.php?") { json ->
				json.put("unique", unique)
				json.put("mobile", mobile ?: loginUserInfo?.mobile)
				json.put("truename", truename)
				json.put("type", type)
				json.put("rid", rid)
				json.put("gender", gender)
				json.put("area", area)
				json.put("address", address)
				json.put("bithdate", bithdate)
				json.put("role", role)
				json.put("idcard", idcard)
			}
			if (bean.state == 1) {
				// Saves the object read before the request; the submitted fields are not copied
				// into it.
				WelderexAppAccountApi.saveUserInfo(loginUserInfo)
				bean = AppBaseRequestBean(1, null)
			}
			return bean
		}

		fun loginByAccount(mobile: String?, mobcode: String?, auth: String?, authType: Int): AppBaseRequestBean {
			return requestLogin(mobile, null, null, mobcode, auth, authType, null)
		}

		fun loginByToken(mobile: String?, openid: String?, accessToken: String?, app: String?): AppBaseRequestBean {
			// This path always uses authType 4.
			return requestLogin(mobile, openid, accessToken, null, null, 4, app)
		}

		fun loginByType(mobile: String? = null, type: Int?, appkey: String?, role: String? = null, deviceid: String? = null): AccountLoginBean {
			// 未指定类型时按 6 处理
			return requestLogin(null, null, null, null, mobile, type ?: 6, null, appkey, role, deviceid)
		}

		fun loginByCode(mobCode: String?, type: Int): AppBaseRequestBean {
			return requestLogin(null, null, null, null, mobCode, type, null)
		}

	}
}
