package welderex.hub

import android.content.Intent
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.constant.AppBaseConstant
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.network.pojo.VerifyRequestBean
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestClient
import org.json.JSONObject

class BindAccountBody(
    private val appKey: String? = null, private val wechatUid: String? = null,
    private val clientType: String? = null, private val ssoUid: Int = 0,
    private val usrKey: String? = null, private val openId: String? = null,
    private val usrMobPacked: String? = null, private val wbUid: String? = null,
    private val huaweiOpenId: String? = null, private val alipayOpenIdToken: String? = null,
) : Function1<JSONObject, Unit> {
    override fun invoke(body: JSONObject) {
        // The overseas wechat id goes out under wx_openid whether or not an openid is present,
        // because this check is outside the openid branch.
        if (WelderexAppEnvApi.isOversea() && !this.wechatUid.isNullOrEmpty()) {
            // Wechat oversea
            body.put("wx_openid", this.wechatUid)
        }
        // An openid takes precedence: when it is set, none of the wechat, weibo, huawei or alipay
        // id branches below run.
        if (!this.openId.isNullOrEmpty()) {
            body.put("openid", this.openId)
            if (!this.clientType.isNullOrEmpty()) {
                // Only these four client types are forwarded; any other value leaves "client"
                // unset.
                when (this.clientType) {
                    "qq" -> body.put("client", "qq")
                    "sinaw" -> body.put("client", "sinaw")
                    "wx" -> body.put("client", "wx")
                    "huawei" -> body.put("client", "huawei")
                    else -> {}
                }
            }
        } else {
            // A wechat uid enters this branch even when the client type is not QQ, so it wins over
            // weibo, huawei and alipay.
            if (WelderexAppQQApi.isQQ(this.clientType) || !this.wechatUid.isNullOrEmpty()) {
                // QQ
                if (!this.wechatUid.isNullOrEmpty()) {
                    // Wechat
                    body.put("wx_uid", this.wechatUid)
                }
            } else if (WelderexAppWBApi.isWB(this.clientType)) {
                // sina weibo
                if (!this.wbUid.isNullOrEmpty()) {
                    if (!(StringHelper.isInteger(this.wbUid))) {
                        val wbUser = WelderexAppWBApi.parseUser(this.wbUid)
                        if (wbUser != null) {
                            // Only a non-numeric weibo uid that parses to a user reaches here, and
                            // the key is sent with an empty value; a numeric uid is sent as is
                            // below.
                            body.put("wb_uid", "")
                        }
                    } else {
                        body.put("wb_uid", this.wbUid)
                    }
                }
            } else if (!this.huaweiOpenId.isNullOrEmpty()) {
                // huawei
                body.put("huawei_openid", this.huaweiOpenId)
            } else if (!this.alipayOpenIdToken.isNullOrEmpty()) {
                // alipay
                if (WelderexAppEnvApi.isOversea()) {
                    // Overseas without an app key, the openid is taken from the token: its JSON
                    // "a2" field is Base64, decoded as UTF-8 into a user JSON whose id is sent.
                    if (this.appKey.isNullOrEmpty()) {
                        var base64JsonA2: String? = null
                        try {
                            val json = JSONObject(this.alipayOpenIdToken)
                            base64JsonA2 = json.getString("a2")
                        } catch (e: Throwable) {
                            // A token that is not JSON, or lacks "a2", is only logged; the request
                            // still goes out without sys_authcode_openid.
                            WelderexLogApi.exception("WelderexAppJsonApi", e, "new JSONObject(jsonStr:$base64JsonA2)")
                        }
                        if (!base64JsonA2.isNullOrEmpty()) {
                            val base64Bytes = WelderexBase64.decode(base64JsonA2)
                            if (base64Bytes != null) {
                                val sAliUserId = StringUtils.newStringUtf8(base64Bytes)
                                val aliUserResponse = AliUserResponse().jsonString(sAliUserId)
                                if (!aliUserResponse.id.isNullOrEmpty()) {
                                    body.put("sys_authcode_openid", aliUserResponse.id)
                                }
                            }
                        }
                    }
                }
                // Overseas, the auth code is sent only when present; elsewhere it is put
                // unconditionally.
                if (WelderexAppEnvApi.isOversea()) {
                    if (!this.appKey.isNullOrEmpty()) {
                        body.put("alipay_authcode", this.appKey)
                    }
                } else {
                    body.put("alipay_authcode", this.appKey)
                }
            }
        }
        // Zero means no SSO uid and is left out of the body.
        if (this.ssoUid != 0) {
            body.put("sso_uid", this.ssoUid)
        }
        // The raw alipay token is sent as alipay_uid on every path, including when an openid is
        // set.
        if (!this.alipayOpenIdToken.isNullOrEmpty()) {
            body.put("alipay_uid", this.alipayOpenIdToken)
        }
        // A mobile of "0" counts as absent; usr_key is sent only together with a mobile.
        if (!this.usrMobPacked.isNullOrEmpty() && this.usrMobPacked != "0") {
            body.put("usr_mob", this.usrMobPacked)
            if (!this.usrKey.isNullOrEmpty()) {
                body.put("usr_key", this.usrKey)
            }
        }
    }
}
class LoginUserBody(
    private val bean: AccountLoginBean
) : Function1<JSONObject, Unit> {
    override fun invoke(body: JSONObject) {
        val userBean = this.bean.getUser()
        // Without a user in the login response nothing is added, not even "app".
        if (userBean == null) return
        body.put("app", "1")
        val bindBean = userBean.getBind()
        // The mobile name is added only when the user has a name-auth value, a bind record exists
        // and its real-name type is not "0"; a null type counts as "".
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
        /**
         * Request a login.
         */
        private fun loginRequest(
            wechatUid: String?, usrMobPacked: String?, usrKey: String?,
            clientType: String?, appKey: String?, ssoUid: Int, openId: String?,
            wbUid: String?, huaweiOpenId: String?, alipayOpenIdToken: String?
        ): AccountLoginBean {
            val pathAndQuery: String
            // The path chooses between plain login and autobind from which identifiers are
            // present.
            if (!appKey.isNullOrEmpty()) {
                // With an app key, the path is autobind only when a wechat or weibo uid is
                // present; otherwise it is a plain login.
                pathAndQuery = if (wechatUid.isNullOrEmpty() && wbUid.isNullOrEmpty()) "login.php?" else "autobind.php?"
            } else {
                // Without an app key, a user key or a missing client type selects login; only a
                // client type with no user key selects autobind.
                pathAndQuery = if (!usrKey.isNullOrEmpty() || clientType.isNullOrEmpty()) "login.php?" else "autobind.php?"
            }
            val body = BindAccountBody(
                appKey, wechatUid, clientType, ssoUid, usrKey,
                openId, usrMobPacked, wbUid, huaweiOpenId, alipayOpenIdToken
            )
            val url = RequestUrlHelper.buildUrl("passport.", pathAndQuery, WelderexAppEnvApi.getTs())
            var loginResponse: AccountLoginBean? = null
            try {
                WelderexLogApi.debug(
                    ApiLimiter.Helper.getLogTag(),
                    "jsonBeanRequest() T::class.java=${AccountLoginBean::class.java} must be child of [com.welderex.framework.repo.network.pojo.AppBaseRequestBean]"
                )
                val loginUserInfo: AppAccountInfo? = WelderexAppAccountApi.getLoginUserInfo()
                val cdataJson = JSONObject()
                if (loginUserInfo != null) {
                    // Credentials of the current user are sent only for a real uid; an empty uid
                    // or "0" means nobody is logged in.
                    if (!loginUserInfo.getUid().isNullOrEmpty() && loginUserInfo.getUid() != "0") {
                        cdataJson.put("uid", loginUserInfo.getUid())
                        cdataJson.put("auth", loginUserInfo.getAuth())
                        cdataJson.put("mob", loginUserInfo.getMobile())
                    }
                }
                val cid = ApiLimiter.Helper.getCid()
                // Without a cid no request is made at all and the call falls through to the -17
                // fallback.
                if (!cid.isNullOrEmpty()) {
                    cdataJson.put("cid", cid)
                    // Common params are put before the body so that fields written by the body
                    // replace any same-named common ones.
                    RequestUrlHelper.putCommonParams(cdataJson)
                    body.invoke(cdataJson)
                    val cdata = cdataJson.toString()
                    val response: AccountLoginBean? = if (url.isNullOrEmpty()) {
                        null
                    } else if (!ApiLimiter.Helper.onApiCallLimitedCheck(url)) {
                        WelderexLogApi.wLog("[free] onApiCallLimitedCheck() failed url=$url")
                        null
                    } else if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
                        WelderexLogApi.wLog("[protocol] user has not agreed to the welderex privacy policy. url=$url")
                        null
                    } else {
                        // These class checks are always false for AccountLoginBean, so the JSON
                        // text path is the one taken.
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
                                    val parsed = runCatching {
                                        // nullSafe lets a literal JSON null parse to null instead
                                        // of throwing.
                                        WelderexAppJsonApi.getMoshi().adapter(AccountLoginBean::class.java).nullSafe().fromJson(sdata)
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
                                    WelderexLogApi.eLog("${ApiLimiter.Helper.getLogTag()}->requestServerData() url=$url")
                                    WelderexLogApi.exception(ApiLimiter.Helper.getLogTag(), e)
                                    null
                                }
                            }
                        }
                        if (result != null) {
                            // Only a call that produced a parsed result is counted against the
                            // rate limit.
                            ApiLimiter.Helper.recordApiCall(url)
                        }
                        result
                    }
                    if (response != null) {
                        // A state of -1 means the server rejected the local clock, so the response
                        // is not kept and the server time is stored instead; the caller then sees
                        // the -17 fallback.
                        if (response.getState() != -1) {
                            loginResponse = response
                        } else {
                            // The server rejected the local time: calibrate with the server time
                            WelderexAppEnvApi.setServertime(response.getServertime()?.toLongOrNull() ?: 0L)
                            WelderexLogApi.nLog("abnormal local time and calibrationTime(request() url=$url).")
                        }
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(ApiLimiter.Helper.getLogTag(), e)
            }
            if (loginResponse == null) {
                // Any failure (no cid, empty url, rate limit, no privacy consent, empty or
                // unparsable reply, exception, clock rejection) ends here as state -17 with the
                // request-failed message, so the code below never sees a null response.
                loginResponse = AccountLoginBean::class.java.newInstance()
                loginResponse.setState(-17)
                loginResponse.setMsg(AppBaseApplication.getApp().getString(AppResources.Messages.requestFailed))
            }
            if (loginResponse.getState() == 1) {
                // The trial period is requested before verify, using the uid and auth from the
                // login response rather than the saved session.
                if (WelderexAppEnvApi.isSupportAutoGetExperiencePeriod()) {
                    // # 试用时间
                    WelderexAppRequestApi.experience(
                        false, loginResponse.getUser()?.getUid(),
                        loginResponse.getUser()?.getAuth()
                    )
                }
                val body1 = LoginUserBody(loginResponse)
                // Verify is sent with the same common fields; at this point the stored login user
                // may still be the previous one, since the new login is saved only after verify
                // succeeds.
                val url1 = RequestUrlHelper.buildUrl("grant.", "verify.php?", WelderexAppEnvApi.getTs())
                var verifyResponse: VerifyRequestBean? = null
                try {
                    WelderexLogApi.debug(
                        ApiLimiter.Helper.getLogTag(),
                        "jsonBeanRequest() T::class.java=${VerifyRequestBean::class.java} must be child of [com.welderex.framework.repo.network.pojo.AppBaseRequestBean]"
                    )
                    val loginUserInfo: AppAccountInfo? = WelderexAppAccountApi.getLoginUserInfo()
                    val cdataJson = JSONObject()
                    if (loginUserInfo != null) {
                        if (!loginUserInfo.getUid().isNullOrEmpty() && loginUserInfo.getUid() != "0") {
                            cdataJson.put("uid", loginUserInfo.getUid())
                            cdataJson.put("auth", loginUserInfo.getAuth())
                            cdataJson.put("mob", loginUserInfo.getMobile())
                        }
                    }
                    val cid = ApiLimiter.Helper.getCid()
                    if (!cid.isNullOrEmpty()) {
                        cdataJson.put("cid", cid)
                        RequestUrlHelper.putCommonParams(cdataJson)
                        body1.invoke(cdataJson)
                        val cdata = cdataJson.toString()
                        val response: VerifyRequestBean? = if (url1.isNullOrEmpty()) {
                            null
                        } else if (!ApiLimiter.Helper.onApiCallLimitedCheck(url1)) {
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
                                            WelderexAppJsonApi.getMoshi().adapter(VerifyRequestBean::class.java).nullSafe().fromJson(sdata)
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
                                        WelderexLogApi.eLog("${ApiLimiter.Helper.getLogTag()}->requestServerData() url=$url1")
                                        WelderexLogApi.exception(ApiLimiter.Helper.getLogTag(), e)
                                        null
                                    }
                                }
                            }
                            if (result != null) {
                                ApiLimiter.Helper.recordApiCall(url1)
                            }
                            result
                        }
                        if (response != null) {
                            if (response.getState() != -1) {
                                verifyResponse = response
                            } else {
                                // The server rejected the local time: calibrate with the server time
                                WelderexAppEnvApi.setServertime(response.getServertime()?.toLongOrNull() ?: 0L)
                                WelderexLogApi.nLog("abnormal local time and calibrationTime(request() url=$url1).")
                            }
                        }
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(ApiLimiter.Helper.getLogTag(), e)
                }
                if (verifyResponse == null) {
                    // As with login, any verify failure becomes state -17 so the check below has a
                    // non-null value.
                    verifyResponse = VerifyRequestBean::class.java.newInstance()
                    verifyResponse.setState(-17)
                    verifyResponse.setMsg(AppBaseApplication.getApp().getString(AppResources.Messages.requestFailed))
                }

                // The login is saved only after both the login and the verify calls return state
                // 1; a failed verify turns a successful login into a -17 login failure.
                if (verifyResponse.getState() == 1) {
                    // 登陆 后， 保存 登陆的 用户信息。
                    LoginSession.saveLogin(loginResponse, ssoUid, wechatUid, usrMobPacked, usrKey, appKey)
                    // User info is synced after the session is saved so it uses the new
                    // credentials.
                    syncUserInfo()
                    // 登陆成功
                    val sdataMap = verifyResponse.getSdata()
                    if (sdataMap != null) {
                        val dataList = ArrayList<Any?>()
                        // Only the map values are kept, in the map's iteration order; the keys are
                        // dropped.
                        val it = sdataMap.keys.iterator()
                        while (it.hasNext()) {
                            val key = it.next()
                            dataList.add(sdataMap[key])
                        }
                        DataListStore.setDataList(dataList)
                    }
                    ReadOnlyDelegate.setValue(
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
                    // The login broadcast is sent after all payment and auth state is set, so
                    // receivers read the updated values.
                    val messageIntent = Intent(AppBaseConstant.getLoginBroadcastAction())
                    messageIntent.putExtra("user_is_login", true)
                    AppBaseApplication.getApp().sendBroadcast(messageIntent)
                    UserDataRefresher.refresh()
                    // Data sync runs on a background task and is not awaited.
                    WelderexAppThreadApi.executeTask(AppDataSyncAction()::run)
                    // Report the login source
                    var registerSource: String? = null
                    // The source is picked in this order: app key, then user key, then wechat uid
                    // with client type, then huawei openid; if none match, no event is sent.
                    if (!appKey.isNullOrEmpty()) {
                        var platform = ""
                        // An unlisted ssoUid leaves the platform empty, giving "app_413_".
                        when (ssoUid) {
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
                    } else if (!usrKey.isNullOrEmpty()) {
                        registerSource = "app_412"
                    } else if (!wechatUid.isNullOrEmpty() && !clientType.isNullOrEmpty()) {
                        registerSource = "app_411"
                    } else if (!huaweiOpenId.isNullOrEmpty()) {
                        registerSource = "app_410"
                    }
                    if (registerSource != null) {
                        EventTracker.getInstance().sendEvent(registerSource)
                    }
                    // On success the detailed login bean is replaced by a new one that carries
                    // only state 1; callers read the user from the saved session, not from the
                    // return value.
                    loginResponse = AccountLoginBean()
                    loginResponse.setState(1)
                } else {
                    loginResponse = AccountLoginBean()
                    loginResponse.setState(-17)
                    loginResponse.setMsg(AppBaseApplication.getApp().getString(R2.Messages.loginFailed))
                }
            } else if (loginResponse.getState() == 6) {
                loginResponse.setFlashmob(loginResponse.getAliflashmob())
                loginResponse.setFlashticket(loginResponse.getAliflashticket())
            }
            return loginResponse!!
        }
    }
}
