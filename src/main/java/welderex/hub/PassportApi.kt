/*
 * Performs login and account calls against the passport, grant and uc server paths, and keeps the
 * results in local account storage. requestLogin picks login.php or autobind.php and builds one
 * JSON body from the stored session identity, the client id, the common params and
 * BindAccountBody's fields. It posts that body, parses the reply with Moshi, and on state 1 posts
 * a second request to verify.php. The login session is saved only after verify also returns 1;
 * then it syncs the profile, stores the payment and entitlement fields, broadcasts the login and
 * reports its source. The other methods each send one request through WelderexAppRequestApi and
 * update the stored AppAccountInfo on success. requestLogin and the two WeChat fetches return a
 * bean with state -17 and a message instead of throwing.
 */
package welderex.hub

import android.content.Intent
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.account.repo.network.pojo.AccountThirdPartBindBean
import com.welderex.account.repo.network.pojo.AccountUserBean
import com.welderex.account.repo.network.pojo.AccountWxLoginBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.network.pojo.AppBaseRequestBean
import com.welderex.framework.repo.network.pojo.VerifyRequestBean
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestClient
import org.json.JSONObject

/**
 * The verify request's app flag, and the mobile's name for a real-name-verified user (PassportApi.2's
 * own LoginUserBody, beside the one of that name that the verify request also sends).
 */
class PassportLoginUserBody(
    private val bean: AccountLoginBean
) : Function1<JSONObject, Unit> {
    /**
     * Writes into the shared request body of the verify call, after LoginUserBody has written its
     * part. Because JSONObject.put replaces existing keys, any key it writes overrides one of the
     * same name.
     */
    override fun invoke(body: JSONObject) {
        val userBean = this.bean.getUser()
        // A login bean without a user adds nothing, not even the app flag.
        if (userBean == null) return
        body.put("app", "1")
        val bindBean = userBean.getBind()
        // The mobile name is added only when name_auth and the bind object are both present and
        // realnametype is not "0". A realnametype of "0" skips it even for a user with name_auth
        // set.
        if (userBean.getName_auth() != null && bindBean != null && StringHelper.nullToEmpty(bindBean.getRealnametype()) != "0") {
            body.put(
                GlobalAppParamHelper.APP_PARAM_KEY_MOBILE_NAME,
                WelderexAppConfig.getInstance().getString(AppResources.Messages.mobileName)
            )
        }
    }
}

/**
 * Login/register API.
 * 登录/注册 API
 */
class PassportApi {
    companion object {
        val lazyValue = lazy { "B" }

        /**
         * Computed on first use; only the WeChat fetches below log with it.
         */
        private val TAG by lazy(SimpleNameGetter)

        /**
         * Request a login: by mobile ([mob]) and [vcode], by [password] (with the [mob], [account]
         * or [email]), by a third party's [openId] of [type] (0 QQ, 1 Weibo, 2 WeChat, 3 Huawei,
         * 7 Honor), by the carrier's one-key token [aliFlashToken], or as the [flashMob] with the
         * [flashTicket] that the server offered. An [openId] with a mobile or one-key token binds
         * the two. Its parameters are [BindAccountBody]'s, which writes the request.
         */
        internal fun requestLogin(
            mob: String? = null, email: String? = null, password: String? = null,
            vcode: String? = null, openId: String? = null, type: Int = 6, account: String? = null,
            aliFlashToken: String? = null, flashMob: String? = null, flashTicket: String? = null
        ): AccountLoginBean {
            val pathAndQuery: String
            // Examples: an openId with only a password goes to login.php. With no openId, a mob
            // and vcode but no password go to autobind.php. An openId with aliFlashToken goes to
            // autobind.php.
            if (!openId.isNullOrEmpty()) {
                // With an openid, the path is autobind only when a mobile or one-key token comes
                // with it (a bind); otherwise it is a plain login.
                pathAndQuery = if (mob.isNullOrEmpty() && aliFlashToken.isNullOrEmpty()) "login.php?" else "autobind.php?"
            } else {
                // Without one, a password or a missing code selects login; only a code with no
                // password selects autobind.
                pathAndQuery = if (!password.isNullOrEmpty() || vcode.isNullOrEmpty()) "login.php?" else "autobind.php?"
            }
            // Built here but only invoked after the identity, cid and common params are in the
            // body. Any key it writes that is already present replaces the earlier value.
            val body = BindAccountBody(
                openId = openId, mob = mob, vcode = vcode, type = type, password = password,
                account = account, email = email, aliFlashToken = aliFlashToken, flashMob = flashMob, flashTicket = flashTicket
            )
            // The URL carries the current ts from WelderexAppEnvApi, so each call builds a fresh
            // one.
            val url = ApiUrlBuilder.buildDictUrl("passport.", pathAndQuery, WelderexAppEnvApi.getTs())
            // Stays null unless a reply is parsed and its state is not -1. Null here leads to the
            // -17 fallback after the try.
            var loginResponse: AccountLoginBean? = null
            try {
                WelderexLogApi.debug(
                    ApiRequestHelper.getLogTag(),
                    "jsonBeanRequest() T::class.java=${AccountLoginBean::class.java} must be child of [com.welderex.framework.repo.network.pojo.AppBaseRequestBean]"
                )
                val loginUserInfo: AppAccountInfo? = WelderexAppAccountApi.getLoginUserInfo()
                val cdataJson = JSONObject()
                if (loginUserInfo != null) {
                    // The stored identity is sent only for a real uid: a null, empty or "0" uid
                    // sends no uid, auth or mob.
                    if (!loginUserInfo.getUid().isNullOrEmpty() && loginUserInfo.getUid() != "0") {
                        cdataJson.put("uid", loginUserInfo.getUid())
                        cdataJson.put("auth", loginUserInfo.getAuth())
                        cdataJson.put("mob", loginUserInfo.getMobile())
                    }
                }
                val cid = WelderexAppEnvApi.getClientId()
                // Without a client id no request is sent at all, and the caller gets the
                // requestFailed fallback.
                if (!cid.isNullOrEmpty()) {
                    cdataJson.put("cid", cid)
                    ApiUrlBuilder.addCommonParams(cdataJson)
                    body.invoke(cdataJson)
                    val cdata = cdataJson.toString()
                    // Three gates run in order: an empty URL, the call-limit check and the
                    // protocol agreement. The first one that fails yields null with no network
                    // call.
                    val response: AccountLoginBean? = if (url.isNullOrEmpty()) {
                        null
                    } else if (!ApiRequestHelper.onApiCallLimitedCheck(url)) {
                        WelderexLogApi.wLog("[free] onApiCallLimitedCheck() failed url=$url")
                        null
                    } else if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
                        WelderexLogApi.wLog("[protocol] user has not agreed to the welderex privacy policy. url=$url")
                        null
                    } else {
                        val result: AccountLoginBean? = if (AccountLoginBean::class.java == ByteArray::class.java) {
                            WelderexRequestClient.requestNetBuffer(url, cdata, true, true) as? AccountLoginBean
                        } else {
                            val sdata = WelderexRequestClient.requestNetData(url, cdata, true, true)
                            if (sdata.isNullOrEmpty()) {
                                null
                            } else if (AccountLoginBean::class.java == String::class.java) {
                                sdata as? AccountLoginBean
                            } else {
                                try {
                                    // runCatching turns a Moshi parse failure into null after
                                    // logging it. nullSafe makes a literal JSON null parse to null
                                    // instead of failing.
                                    val parsed = runCatching {
                                        WelderexAppJsonApi.moshi.adapter(AccountLoginBean::class.java).nullSafe().fromJson(sdata)
                                    }
                                    val error = parsed.exceptionOrNull()
                                    if (error != null) {
                                        WelderexLogApi.exception(
                                            "WelderexAppJsonApi", error,
                                            "fromJson() type=${AccountLoginBean::class.java}"
                                        )
                                    }
                                    parsed.getOrNull()
                                } catch (e: Exception) {
                                    WelderexLogApi.eLog("${ApiRequestHelper.getLogTag()}->requestServerData() url=$url")
                                    WelderexLogApi.exception(ApiRequestHelper.getLogTag(), e)
                                    null
                                }
                            }
                        }
                        // Only a non-null parsed result counts as a successful call for the
                        // limiter. Empty or unparseable replies are not recorded.
                        if (result != null) {
                            ApiRequestHelper.onApiCallSuccess(url)
                        }
                        result
                    }
                    if (response != null) {
                        // A state of -1 is treated as a clock rejection rather than a reply. The
                        // server time is stored, or 0 when missing or not numeric, and
                        // loginResponse stays null.
                        if (response.getState() != -1) {
                            loginResponse = response
                        } else {
                            // The server rejected the local time: calibrate with the server time
                            WelderexAppEnvApi.servertime = response.getServertime()?.toLongOrNull() ?: 0L
                            WelderexLogApi.nLog("abnormal local time and calibrationTime(request() url=$url).")
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in building, sending or parsing ends here, leaving loginResponse
                // null.
                WelderexLogApi.exception(ApiRequestHelper.getLogTag(), e)
            }
            // Guarantees a non-null bean from here on: state -17 with the requestFailed message.
            if (loginResponse == null) {
                loginResponse = AccountLoginBean::class.java.newInstance()
                loginResponse.setState(-17)
                loginResponse.setMsg(AppBaseApplication.getApp().getString(AppResources.Messages.requestFailed))
            }
            // State 1 starts the verify step, and state 6 only rewrites the flash fields. Any
            // other state is returned to the caller as the server sent it.
            if (loginResponse.getState() == 1) {
                // The trial request uses the uid and auth from the login reply, since this login
                // has not been saved to the account store yet.
                if (WelderexAppEnvApi.isSupportAutoGetExperiencePeriod()) {
                    // # 试用时间
                    WelderexAppRequestApi.experience(
                        false, loginResponse.getUser()?.getUid(),
                        loginResponse.getUser()?.getAuth()
                    )
                }
                // Both bodies write into the same verify body, LoginUserBody first and
                // PassportLoginUserBody second, so the second wins on any shared key.
                val body1 = LoginUserBody(loginResponse)
                val body2 = PassportLoginUserBody(loginResponse)
                val url1 = ApiUrlBuilder.buildDictUrl("grant.", "verify.php?", WelderexAppEnvApi.getTs())
                var verifyResponse: VerifyRequestBean? = null
                try {
                    WelderexLogApi.debug(
                        ApiRequestHelper.getLogTag(),
                        "jsonBeanRequest() T::class.java=${VerifyRequestBean::class.java} must be child of [com.welderex.framework.repo.network.pojo.AppBaseRequestBean]"
                    )
                    // LoginSession.saveLoginAccount for this login runs only after verify
                    // succeeds. So the uid, auth and mob sent here are whatever the store held
                    // before this login, if any.
                    val loginUserInfo: AppAccountInfo? = WelderexAppAccountApi.getLoginUserInfo()
                    val cdataJson = JSONObject()
                    if (loginUserInfo != null) {
                        if (!loginUserInfo.getUid().isNullOrEmpty() && loginUserInfo.getUid() != "0") {
                            cdataJson.put("uid", loginUserInfo.getUid())
                            cdataJson.put("auth", loginUserInfo.getAuth())
                            cdataJson.put("mob", loginUserInfo.getMobile())
                        }
                    }
                    val cid = WelderexAppEnvApi.getClientId()
                    // As with the login call, a missing client id skips the request. The verify
                    // then falls back to -17, and the caller receives the loginFailed message.
                    if (!cid.isNullOrEmpty()) {
                        cdataJson.put("cid", cid)
                        ApiUrlBuilder.addCommonParams(cdataJson)
                        body1.invoke(cdataJson)
                        body2.invoke(cdataJson)
                        val cdata = cdataJson.toString()
                        val response: VerifyRequestBean? = if (url1.isNullOrEmpty()) {
                            null
                        } else if (!ApiRequestHelper.onApiCallLimitedCheck(url1)) {
                            WelderexLogApi.wLog("[free] onApiCallLimitedCheck() failed url=$url1")
                            null
                        } else if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
                            WelderexLogApi.wLog("[protocol] user has not agreed to the welderex privacy policy. url=$url1")
                            null
                        } else {
                            val result: VerifyRequestBean? = if (VerifyRequestBean::class.java == ByteArray::class.java) {
                                WelderexRequestClient.requestNetBuffer(url1, cdata, true, true) as? VerifyRequestBean
                            } else {
                                val sdata = WelderexRequestClient.requestNetData(url1, cdata, true, true)
                                if (sdata.isNullOrEmpty()) {
                                    null
                                } else if (VerifyRequestBean::class.java == String::class.java) {
                                    sdata as? VerifyRequestBean
                                } else {
                                    try {
                                        val parsed = runCatching {
                                            WelderexAppJsonApi.moshi.adapter(VerifyRequestBean::class.java).nullSafe().fromJson(sdata)
                                        }
                                        val error = parsed.exceptionOrNull()
                                        if (error != null) {
                                            WelderexLogApi.exception(
                                                "WelderexAppJsonApi", error,
                                                "fromJson() type=${VerifyRequestBean::class.java}"
                                            )
                                        }
                                        parsed.getOrNull()
                                    } catch (e: Exception) {
                                        WelderexLogApi.eLog("${ApiRequestHelper.getLogTag()}->requestServerData() url=$url1")
                                        WelderexLogApi.exception(ApiRequestHelper.getLogTag(), e)
                                        null
                                    }
                                }
                            }
                            if (result != null) {
                                ApiRequestHelper.onApiCallSuccess(url1)
                            }
                            result
                        }
                        if (response != null) {
                            // Same clock handling as the login call: state -1 updates servertime
                            // and leaves verifyResponse null.
                            if (response.getState() != -1) {
                                verifyResponse = response
                            } else {
                                // The server rejected the local time: calibrate with the server time
                                WelderexAppEnvApi.servertime = response.getServertime()?.toLongOrNull() ?: 0L
                                WelderexLogApi.nLog("abnormal local time and calibrationTime(request() url=$url1).")
                            }
                        }
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(ApiRequestHelper.getLogTag(), e)
                }
                // Fallback so the state check below always has a bean; a -17 here makes the whole
                // login report loginFailed.
                if (verifyResponse == null) {
                    verifyResponse = VerifyRequestBean::class.java.newInstance()
                    verifyResponse.setState(-17)
                    verifyResponse.setMsg(AppBaseApplication.getApp().getString(AppResources.Messages.requestFailed))
                }

                // Order matters: the account is saved first, because syncUserInfo copies the
                // profile onto the stored login record and does nothing to a record that is not
                // there.
                if (verifyResponse.getState() == 1) {
                    // 登陆 后， 保存 登陆的 用户信息。
                    LoginSession.saveLoginAccount(loginResponse, type, mob, email, password, openId)
                    syncUserInfo()
                    // 登陆成功
                    val sdataMap = verifyResponse.getSdata()
                    // Only the map's values are kept, in the map's key iteration order; the keys
                    // themselves are dropped.
                    if (sdataMap != null) {
                        val dataList = ArrayList<Any?>()
                        val it = sdataMap.keys.iterator()
                        while (it.hasNext()) {
                            val key = it.next()
                            dataList.add(sdataMap[key])
                        }
                        DataListStore.setDataList(dataList)
                    }
                    // Each verify field that is null is stored as false, 0 or an empty string, so
                    // values from an earlier session do not survive.
                    DbPreference.put(
                        0, "1204",
                        verifyResponse.getUpcouponLimit() ?: false
                    )
                    WelderexAppAuthApi.setUserPaymentSignStatus(verifyResponse.getSignstatus() ?: 0)
                    WelderexAppAuthApi.setUserPaymentSignType(verifyResponse.getSigntype() ?: 0)
                    WelderexAppAuthApi.setUserPaymentUpcouponCert(verifyResponse.getUpcouponCert() ?: "")
                    WelderexAppAuthApi.setUserPaymentUnlimitedCert(verifyResponse.getUnlimitedCert() ?: "")
                    WelderexAppAuthApi.setUserUnlimitedCertLastTs(verifyResponse.getUnlimitedCertlastts() ?: "")
                    WelderexAppAuthApi.setUserLegacyDictionaryAuth(verifyResponse.getUpcouponCertList())
                    WelderexAppAuthApi.setOneYearMembershipFromBookScan(
                        verifyResponse.getOneYearMembership() ?: false
                    )
                    WelderexAppAuthApi.setLimitedPurchaseQuantityList(verifyResponse.getHadbuyquantityList())
                    // The broadcast goes out after the session and payment state are stored, so
                    // receivers reading them see this login.
                    val messageIntent = Intent(AppBaseConstant.getLoginStateAction())
                    messageIntent.putExtra("user_is_login", true)
                    AppBaseApplication.getApp().sendBroadcast(messageIntent)
                    UserDataRefresher.refresh()
                    // The data sync runs as a background task, so requestLogin returns without
                    // waiting for it.
                    WelderexAppThreadApi.executeTask(AppDataSyncAction)
                    // Report the login source
                    var registerSource: String? = null
                    // The source is picked in this order: openid, then password, then mobile with
                    // code, then the offered flash mobile; if none match, no event is sent.
                    if (!openId.isNullOrEmpty()) {
                        // Example: type 2 gives "app_413_wx" and type 7 gives "app_413_honor".
                        var platform = ""
                        // An unlisted type leaves the platform empty, giving "app_413_".
                        when (type) {
                            0 -> {
                                platform = "qq"
                            }
                            1 -> {
                                platform = "sinaw"
                            }
                            2 -> {
                                platform = "wx"
                            }
                            3 -> {
                                platform = "huawei"
                            }
                            7 -> {
                                platform = "honor"
                            }
                            else -> {
                            }
                        }
                        registerSource = "app_413_$platform"
                    } else if (!password.isNullOrEmpty()) {
                        registerSource = "app_412"
                    } else if (!mob.isNullOrEmpty() && !vcode.isNullOrEmpty()) {
                        registerSource = "app_411"
                    } else if (!flashMob.isNullOrEmpty()) {
                        registerSource = "app_410"
                    }
                    if (registerSource != null) {
                        // Stores the source string with a timestamp. Logins that match none of the
                        // four cases store nothing.
                        KeyValueStore.putWithTimestamp(registerSource)
                    }
                    // The caller gets a fresh bean holding only state 1. User details from the
                    // server reply are not returned here and must be read from the stored account.
                    loginResponse = AccountLoginBean()
                    loginResponse.setState(1)
                } else {
                    // A failed verify discards the successful login reply, so the caller sees
                    // state -17 and loginFailed, and no session is saved.
                    loginResponse = AccountLoginBean()
                    loginResponse.setState(-17)
                    loginResponse.setMsg(AppBaseApplication.getApp().getString(AppResources.Messages.loginFailed))
                }
            } else if (loginResponse.getState() == 6) {
                // State 6 copies the server's ali flash mobile and ticket into flashmob and
                // flashticket. A caller can pass them back as flashMob and flashTicket on the next
                // requestLogin.
                loginResponse.setFlashmob(loginResponse.getAliflashmob())
                loginResponse.setFlashticket(loginResponse.getAliflashticket())
            }
            // Non-null on every path: the fallback, the success or failure replacement, or the
            // server's own bean.
            return loginResponse!!
        }

        /**
         * Succeeds only when the parsed reply has a non-empty unionid, which then gets state 1. A
         * missing field, an empty reply or any exception gives state -17 with Message_Not_Login.
         */
        fun fetchWxUserInfo(openId: String?, accessToken: String?): AccountWxLoginBean {
            try {
                val url = "https://api.weixin.qq.com/sns/userinfo?access_token=$accessToken&openid=$openId&lang=zh-CN"
                // the query carries the access token, so only the endpoint is logged
                WelderexLogApi.error(TAG, "userinfo url: ${url.substringBefore('?')}")
                // The body argument is null and the last flag false, unlike the JSON posts used
                // for the server calls above.
                val jsonStr: String? = WelderexAppRequestApi.stringRequest(url, null, false)
                val ret: AccountWxLoginBean? = WelderexAppJsonApi.fromJson<AccountWxLoginBean>(jsonStr)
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

        /**
         * Exchanges a WeChat authorization code for an access token. Success is judged the same
         * way as fetchWxUserInfo: the reply must carry a non-empty unionid, otherwise it returns
         * state -17 with Message_Not_Login.
         */
        fun fetchWxAccessToken(appId: String?, secret: String?, code: String): AccountWxLoginBean {
            try {
                val url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=$appId&secret=$secret&code=$code&grant_type=authorization_code"
                // the query carries the app secret, so only the endpoint is logged
                WelderexLogApi.error(TAG, "accessToken url: ${url.substringBefore('?')}")
                val jsonStr: String? = WelderexAppRequestApi.stringRequest(url, null, false)
                val ret: AccountWxLoginBean? = WelderexAppJsonApi.fromJson<AccountWxLoginBean>(jsonStr)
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

        /**
         * The flag is sent as 1 or 0. State 1 returns a fresh bean holding only state 1, and
         * states other than 1 and 4 return the server bean unchanged.
         */
        fun bindThirdPartAccount(type: Int, openId: String?, flag: Boolean): AccountThirdPartBindBean {
            var ret = WelderexAppRequestApi.jsonBeanRequest<AccountThirdPartBindBean>("passport.", "thirdpart_bind.php?") { cdata ->
                cdata.put("type", type)
                cdata.put("openid", openId)
                cdata.put("flag", if (flag) 1 else 0)
            }
            if (ret.state == 1) {
                ret = AccountThirdPartBindBean()
                ret.state = 1
            } else if (ret.state == 4) {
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
            // On success the stored record gets the new email. Its username is set to the email
            // only when the username was empty, so an existing mobile username is kept.
            if (ret.state == 1) {
                val loginUserInfo = WelderexAppAccountApi.loginUserInfo
                loginUserInfo?.email = email
                if (loginUserInfo?.username.isNullOrEmpty() && loginUserInfo != null) {
                    loginUserInfo.username = email
                }
                WelderexAppAccountApi.saveUserInfo(loginUserInfo)
                // Success returns a fresh state-1 bean; a failure returns the server's bean as is.
                return AppBaseRequestBean(1, null)
            }
            return ret
        }

        /**
         * Fetches the signed-in user's account details, copies them onto the stored login record and saves it.
         */
        fun syncUserInfo(): AppBaseRequestBean {

            // The apply block returns early with a fresh state-1 bean after saving. Any other
            // state returns the AccountUserBean itself, which is also an AppBaseRequestBean.
            return WelderexAppRequestApi.request<AccountUserBean>(
                url = ApiUrlBuilder.buildDictUrl("uc.", "ui.php?", WelderexAppEnvApi.ts)
            ).apply {
                if (state == 1) {
                    val loginUserInfo = WelderexAppAccountApi.loginUserInfo
                    loginUserInfo?.let { useinfo ->
                        ui?.mob?.takeIf { it.isNotEmpty() }?.let { useinfo.mobile = it }
                        ui?.head?.takeIf { it.isNotEmpty() }?.let { useinfo.iconUrl = it }
                        ui?.email?.takeIf { it.isNotEmpty() }?.let { useinfo.email = it }
                        ui?.name?.takeIf { it.isNotEmpty() }?.let { useinfo.name = it }
                        // Username is rebuilt after mobile and email may have changed: the mobile
                        // when non-empty, else the email. Example: with an empty stored mobile,
                        // the username becomes the stored email.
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
                    // The created value is stored under a key that includes the current login uid,
                    // so each account keeps its own.
                    ui?.created?.takeIf { it.isNotEmpty() }?.let {
                        val currentLoginUserUid = WelderexAppAccountApi.currentLoginUserUid
                        FrameworkPrefDelegate.putValue("00682_$currentLoginUserUid", ui?.created ?: "")
                    }
                    loginUserInfo?.let { useinfo ->
                        if (!ui?.thirdpart.isNullOrEmpty()) {
                            useinfo.thirdpart =
                                WelderexAppJsonApi.toJsonString(ui?.thirdpart)
                        }
                        // 用户是否设置过密码
                        useinfo.haspwd = ui!!.haspwd
                    }
                    // Saves the edited record; when no login record exists, nothing above was
                    // copied onto one.
                    WelderexAppAccountApi.saveUserInfo(loginUserInfo)
                    // A null schoolicon is stored as an empty string, overwriting any earlier
                    // value.
                    DbPreference.put(0, "1208", ui!!.schoolicon ?: "")
                    return AppBaseRequestBean(1, null)
                }
            }
        }

        private val cacheKey: String by lazy { WelderexAppEnvApi.orCreateKVWelderexAuthKey(WelderexAppEnvApi.AUTH_KEY) ?: kotlin.String() }

        // 修改密码，成功后更新本地 auth 和 uid
        fun changePassword(pwd: String, newpwd: String): AppBaseRequestBean {
            val accountApi = WelderexAppAccountApi
            // On state 1 the stored uid and auth are replaced only when the reply carries both
            // non-empty; otherwise the stored pair is kept.
            val bean = WelderexAppRequestApi.jsonBeanRequest<AccountLoginBean>("passport.", "updatepwd.php?") { json ->
                json.put("pwd", pwd)
                json.put("newpwd", newpwd)
            }
            if (bean.state == 1) {
                if (!bean.user?.auth.isNullOrEmpty() && !bean.user?.uid.isNullOrEmpty()) {
                    val loginUserInfo = accountApi.getLoginUserInfo()
                    loginUserInfo?.uid = bean.user!!.uid
                    loginUserInfo?.auth = bean.user!!.auth
                    accountApi.saveUserInfo(loginUserInfo)
                }
                // Success gives a fresh state-1 bean, and failure returns the server bean
                // unchanged.
                return AppBaseRequestBean(1, null)
            }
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
            // Read before the request so a null mobile argument can fall back to the stored
            // mobile.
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
                // On success the record read before the request is saved again, and a fresh
                // state-1 bean is returned.
                WelderexAppAccountApi.saveUserInfo(loginUserInfo)
                bean = AppBaseRequestBean(1, null)
            }
            return bean
        }

        fun loginByAccount(mobile: String?, mobcode: String?, auth: String?, authType: Int): AppBaseRequestBean {
            // Passes the third party's auth as the openId. A non-empty mobile therefore goes to
            // autobind.php, while an empty mobile with no token goes to login.php.
            return requestLogin(mob = mobile, vcode = mobcode, openId = auth, type = authType)
        }

        /** Logs in by the carrier's one-key [accessToken], binding the third party's [openid] (and the [mobile], when given). */
        fun loginByToken(mobile: String?, openid: String?, accessToken: String?, app: String?): AppBaseRequestBean {
            // With type 4 and a token, a non-empty openid goes to autobind.php. With an empty
            // openid, there is no password and no code, so login.php is used.
            return requestLogin(mob = mobile, openId = openid, aliFlashToken = accessToken, type = 4)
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
