package welderex.hub

import com.welderex.account.repo.network.pojo.AccountUserBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean

class PassportApi {

    companion object {

        /**
         * Fetches the signed-in user's account details, copies them onto the stored login record and saves it.
         */
        fun syncUserInfo(): AppBaseRequestBean {

            // On success the method returns a new bean with state 1 and no payload; on any other
            // state, the response itself is returned unchanged.
            return WelderexAppRequestApi.request<AccountUserBean>(
                url = ApiUrlHelper.buildUrl("uc.", "ui.php?", WelderexAppEnvApi.ts)
            ).apply {
                if (state == 1) {
                    val loginUserInfo = WelderexAppAccountApi.loginUserInfo
                    loginUserInfo?.let { useinfo ->
                        ui?.mob?.takeIf { it.isNotEmpty() }?.let { useinfo.mobile = it }
                        ui?.head?.takeIf { it.isNotEmpty() }?.let { useinfo.iconUrl = it }
                        ui?.email?.takeIf { it.isNotEmpty() }?.let { useinfo.email = it }
                        ui?.name?.takeIf { it.isNotEmpty() }?.let { useinfo.name = it }
                        // Runs after mobile and email are refreshed, so it uses the new values: it
                        // prefers a non-empty mobile and otherwise falls back to email, which may
                        // itself be null or empty.
                        useinfo.username = (useinfo.mobile.takeIf { !it.isNullOrEmpty() } ?: useinfo.email)
                        ui?.nickname?.takeIf { it.isNotEmpty() }?.let { useinfo.nickname = it }
                        ui?.gender?.takeIf { it.isNotEmpty() }?.let { useinfo.gender = it }
                        ui?.birth?.takeIf { it.isNotEmpty() }?.let { useinfo.birth = it }
                        ui?.grade?.takeIf { it.isNotEmpty() }?.let { useinfo.grade = it }
                        ui?.province?.takeIf { it.isNotEmpty() }?.let { useinfo.province = it }
                        ui?.city?.takeIf { it.isNotEmpty() }?.let { useinfo.city = it }
                        ui?.district?.takeIf { it.isNotEmpty() }?.let { useinfo.district = it }
                        ui?.school?.takeIf { it.isNotEmpty() }?.let { useinfo.school = it }
                        ui?.education?.takeIf { it.isNotEmpty() }?.let { useinfo.education = it }
                    }
                    ui?.created?.takeIf { it.isNotEmpty() }?.let {
                        val currentLoginUserUid = WelderexAppAccountApi.currentLoginUserUid
                        // The key includes the current user's uid, so each account keeps its own
                        // value.
                        DBP.put("00682_$currentLoginUserUid", ui?.created ?: "")
                    }
                    loginUserInfo?.let { useinfo ->
                        if (!ui?.thirdpart.isNullOrEmpty()) {
                            // The value is stored as a JSON string, and only when non-empty, so an
                            // empty list keeps the previous value.
                            useinfo.thirdpart =
                                WelderexAppJsonApi.toJsonString(ui?.thirdpart)
                        }
                        // 用户是否设置过密码
                        useinfo.haspwd = ui!!.haspwd
                    }
                    // Called even when no login record exists.
                    WelderexAppAccountApi.saveUserInfo(loginUserInfo)
                    // A missing school icon is stored as an empty string, clearing any earlier
                    // value.
                    CategoryDbPreference.put(0, "1208", ui!!.schoolicon ?: "")
                    return AppBaseRequestBean(1, null)
                }
            }
        }
    }
}
