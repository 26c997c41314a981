/*
 * Runs the app's login screens: the carrier's one-key login page, QQ sign-in, and the server login
 * that follows either, with the companion object LoginFlow holding the state they share. A QQ
 * sign-in goes through QqLoginListener and QqUserInfoListener into LoginInfoCallback, which stores
 * the openid, icon and nickname in LoginFlow and opens the bind screen. A one-key token reaches
 * OneKeyTokenListener, which hands it to AuthLoginTask on the thread pool. That task calls the
 * account server and, depending on the returned state, finishes the login, offers a number in a
 * dialog, or falls back to SMS-code login. LoginPageViewDelegate fills in the one-key page and
 * wires its buttons to LoginFlow, whose pending fields are process-wide and must be set before
 * loginFlowBy reads phone().
 */
package welderex.hub

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.account.ui.WelderexOtherLoginActivity
import com.welderex.account.ui.OtherLoginView
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import java.lang.ref.SoftReference
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class LoginHub {
    /**
     * Used as the initializer of the lazy TAG in LoginFlow, so the name is computed on first use
     * and then cached.
     */
    private object SimpleNameSupplier : () -> String { override fun invoke(): String = LoginHub::class.java.simpleName }

    /**
     * Read lazily by wxAppId and wxAppSecret in LoginFlow, so the environment API is consulted
     * only on first access.
     */
    private object WxAppIdProvider : () -> String { override fun invoke(): String = WelderexAppEnvApi.wxAppId }
    private object WxAppSecretProvider : () -> String { override fun invoke(): String = WelderexAppEnvApi.wxAppSecret }

    /**
     * Handles the QQ authorization result. On success it stores the openid and token on
     * passportApi, sets the pending type, then either reports the account at once or first fetches
     * the QQ profile. Each failure or cancel path closes the host only when it is
     * WelderexOtherLoginActivity; any other host stays open.
     */
    class QqLoginListener(
        private val activity: AppBaseActivity,
        private val passportApi: TencentApi,
    ) : QqListener {
        override fun onError(error: QqError?) {
            WelderexLogApi.eLog("signInWithQQ login onError errorMessage=${error?.errorMessage}")
            WelderexAppUiApi.showToast(R.string.qq_login_failed)
            if (activity is WelderexOtherLoginActivity) {
                activity.finish()
            }
        }

        /**
         * The success toast is shown before the response is checked, so it appears even when the
         * openid later turns out empty. A null response does nothing further, and a response that
         * is not a JSONObject throws at the cast.
         */
        override fun onComplete(response: Any?) {
            WelderexAppUiApi.showToast(R.string.qq_auth_success)
            if (response != null) {
                val jsonResponse = response as JSONObject
                // optString gives an empty string rather than null for a missing key, so the
                // emptiness check below is what catches a missing openid. access_token and
                // expires_in may still be empty.
                val openId = jsonResponse.optString("openid")
                val accessToken = jsonResponse.optString("access_token")
                val expiresIn = jsonResponse.optString("expires_in")
                if (openId.isNullOrEmpty()) {
                    WelderexAppUiApi.showSnackbar(activity.window, R.string.qq_login_failed)
                    if (activity is WelderexOtherLoginActivity) {
                        activity.finish()
                    }
                    return
                }
                // The openid and token are set on passportApi before userInfoUrl() is read below.
                passportApi.setOpenId(openId)
                passportApi.setToken(accessToken, expiresIn)
                // The pending type is set before the result reaches LoginInfoCallback, which does
                // not set it.
                LoginFlow.setType(0)
                // With no profile URL, the account is reported with only its openid. The token
                // slot is null here, as it is in every QQ report in this file.
                if (passportApi.userInfoUrl() == null) {
                    LoginFlow.loginResult()?.invoke(openId, null, null, null)
                    return
                }
                // userInfoUrl() is read a second time here. The profile answer goes to
                // QqUserInfoListener, which reports the account in every outcome except a warning.
                QqUserInfoRequest(activity, passportApi.userInfoUrl())
                    .request(QqUserInfoListener(openId))
            }
        }

        /**
         * A cancelled authorization is only logged and closes the other-login screen; nothing is
         * stored in LoginFlow.
         */
        override fun onCancel() {
            WelderexLogApi.nLog("signInWithQQ login onCancel()")
            if (activity is WelderexOtherLoginActivity) {
                activity.finish()
            }
        }

        /**
         * Warnings are logged only and change no state.
         */
        override fun onWarning(state: Int) {
            WelderexLogApi.nLog("signInWithQQ login onWarning() state=$state")
        }

        /**
         * Reports the openid to LoginFlow however the profile request ends. A failed or cancelled
         * profile fetch therefore still lets the bind flow go on, just without a name and icon.
         */
        class QqUserInfoListener(
            private val openId: String,
        ) : QqListener {
            override fun onError(error: QqError?) {
                WelderexLogApi.eLog("signInWithQQ getUserInfo onError errorMessage=${error?.errorMessage}")
                LoginFlow.loginResult()?.invoke(openId, null, null, null)
            }

            override fun onComplete(response: Any?) {
                WelderexLogApi.nLog("signInWithQQ getUserInfo onComplete()：$response")
                if (response != null) {
                    val jsonResponse = response as JSONObject
                    // Missing fields come back as empty strings, which the later isNullOrEmpty
                    // checks in AuthLoginTask treat as absent.
                    val userName = jsonResponse.optString("nickname")
                    val userIconUrl = jsonResponse.optString("figureurl_qq_2")
                    // Arguments follow the order openId, token, iconUrl, nickname used by
                    // LoginInfoCallback, so the icon comes before the name.
                    LoginFlow.loginResult()?.invoke(openId, null, userIconUrl, userName)
                } else {
                    LoginFlow.loginResult()?.invoke(openId, null, null, null)
                }
            }

            override fun onCancel() {
                WelderexLogApi.nLog("signInWithQQ getUserInfo onCancel()")
                LoginFlow.loginResult()?.invoke(openId, null, null, null)
            }

            override fun onWarning(state: Int) {
                WelderexLogApi.nLog("signInWithQQ login onWarning() state=$state")
            }
        }
    }

    /**
     * Fills in the custom layout of the carrier's one-key page when the SDK creates it. The
     * constructor values are captured per page and reused by each click handler.
     */
    class LoginPageViewDelegate(
        private val shanyanToken: String?,
        private val activity: Activity,
        private val operatorType: String?,
        private val intent: Intent?,
        private val screenWidth: Int,
        private val skipOtherLogin: Boolean,
    ) : AbstractPnsViewDelegate() {

        override fun onViewCreated(welderexView: View) {
            // The logo resource id is read from a preference through FrameworkPrefDelegate and
            // defaults to 0 when unset.
            val logoResId: Int by FrameworkPrefDelegate("0024", 0)
            val tvContent = welderexView.findViewById<TextView>(R.id.tv_content)
            val ivLogo = welderexView.findViewById<ImageView>(R.id.iv_logo)
            val ivClose = welderexView.findViewById<ImageView>(R.id.iv_close)
            val frameLayout = welderexView.findViewById<FrameLayout>(R.id.fl_other_login)
            val tvRegister = welderexView.findViewById<TextView>(R.id.tv_register)
            val tvLogin = welderexView.findViewById<TextView>(R.id.tv_login)
            // The cast requires tv_login to sit in a LinearLayout. The 24dp margin is converted to
            // pixels, and the params are assigned back so the view lays out again.
            val tvLoginParams = tvLogin.layoutParams as LinearLayout.LayoutParams
            tvLoginParams.topMargin = WelderexAppUiApi.dip2px(24f)
            tvLogin.layoutParams = tvLoginParams
            // 移除之前的引用
            LoginFlow.viewReference?.clear()
            // The created view must be a ViewGroup or the cast throws. It is held only through a
            // SoftReference, so the stored page can be collected under memory pressure.
            val viewGroup = welderexView as ViewGroup
            // 创建新的引用
            LoginFlow.viewReference = SoftReference(viewGroup)
            // The root fills its parent in both directions, replacing whatever params the SDK gave
            // it.
            viewGroup.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            // A null or empty token shows an empty text; any other value is shown as it is.
            tvContent.text = if (shanyanToken.isNullOrEmpty()) "" else shanyanToken
            ivLogo.setImageResource(logoResId)
            ivLogo.visibility = View.VISIBLE
            ivClose.setImageResource(R.drawable.ic_close)
            // The close logic is in handleLoginClick. Each click clears the pending account
            // afterwards.
            ivClose.setOnClickListener {
                handleLoginClick(skipOtherLogin, intent, activity, tvContent, shanyanToken, ivClose, frameLayout, tvRegister, it)
            }
            // OtherLoginView is given LoginAuthPageGuard as its result function. That function
            // answers false, after a toast, only when the one-key page is on top and the terms are
            // not agreed.
            val otherLoginView = OtherLoginView(isAutoFinish = false, activity = activity, shanyanToken = shanyanToken,
                operatorType = operatorType, intent = intent, result = LoginAuthPageGuard)
            // The view is added before its layoutParams are read, because addView without params
            // is what gives it default FrameLayout params for the cast below.
            frameLayout.addView(otherLoginView)
            val layoutParams = otherLoginView.layoutParams as FrameLayout.LayoutParams
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
            otherLoginView.layoutParams = layoutParams
            // The phone-login button opens SMS-code login when no third-party account waits, and
            // the bind flow when one does.
            tvLogin.setOnClickListener {
                onPhoneLoginClick(activity, shanyanToken, operatorType, intent, it)
            }
            // Register always opens the bind flow, passing phone() as the openid extra even when
            // it is null.
            tvRegister.setOnClickListener {
                onRegisterClick(activity, shanyanToken, intent, it)
            }
            val llHeader = otherLoginView.findViewById<LinearLayout>(R.id.ll_header)
            // The orientation is read from the activity's configuration at the moment the view is
            // created.
            val orientation = activity.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏
                llHeader?.visibility = View.GONE
                llHeader?.visibility = View.GONE
                val tvItemLoginParams = tvLogin.layoutParams as? LinearLayout.LayoutParams
                // The margin is computed in dp, then converted by dip2px. Example: screenWidth 360
                // gives (360 - 168) / 2 + 148 = 244dp. When the params are not LinearLayout
                // params, the as? cast yields null and no margin is set. The params are not
                // assigned back, so the change shows on the next layout.
                tvItemLoginParams?.leftMargin = WelderexAppUiApi.dip2px((screenWidth - 168.0f) / 2 + 148.0f)
            } else {
                // 竖屏
                llHeader?.visibility = View.GONE
                // setPadding takes raw pixels, so this is 8px of horizontal padding, not 8dp.
                tvLogin.setPadding(8, 0, 8, 0)
            }
            // Sets stayOnLoginPage to the inverse of skipOtherLogin, and CloseClickListener reads
            // it on each close.
            LoginFlow.setFlag(!skipOtherLogin, shanyanToken)
        }

        /**
         * When a third-party account waits and skipOtherLogin is false, closing keeps the page: it
         * shows fl_other_login and hides register. Otherwise it opens the target for a logged-in
         * user and leaves the login. The pending account is cleared in both cases, so a second
         * close always takes the leaving branch.
         */
        private fun handleLoginClick(
            skipOtherLogin: Boolean,
            intent: Intent?,
            activity: Activity,
            contentView: TextView,
            shanyanToken: String?,
            imageView: ImageView,
            frameLayout: FrameLayout,
            registerView: TextView,
            clickedView: View,
        ) {
            if (!LoginFlow.phone().isNullOrEmpty() && !skipOtherLogin) {
                contentView.text = if (shanyanToken.isNullOrEmpty()) "" else shanyanToken
                imageView.setImageResource(R.drawable.ic_close)
                frameLayout.visibility = View.VISIBLE
                registerView.visibility = View.GONE
            } else {
                // The target is started only when a user is already logged in; without one, the
                // login screens just close.
                if (LoginFlow.isReady() && intent != null) {
                    activity.startActivity(intent)
                }
                LoginFlow.finishLogin()
            }
            // Clearing comes after the branch so that the phone() check above still sees the
            // waiting account.
            LoginFlow.setToken(null)
            LoginFlow.setPhone(null)
            LoginFlow.setNickname(null)
            LoginFlow.setIconUrl(null)
        }

        private fun onPhoneLoginClick(
            activity: Activity, shanyanToken: String?, operatorType: String?, intent: Intent?, view: View,
        ) {
            if (LoginFlow.phone().isNullOrEmpty()) {
                LoginFlow.loginByCodeFlow(activity, shanyanToken, operatorType, intent)
            } else {
                LoginFlow.loginFlowBy(activity, shanyanToken, intent)
            }
        }

        private fun onRegisterClick(activity: Activity, shanyanToken: String?, intent: Intent?, view: View) {
            LoginFlow.loginFlowBy(activity, shanyanToken, intent)
        }
    }

    /**
     * This is the only function loginResult() returns, so every third-party report made through it
     * ends in onLoginResult and the bind flow.
     */
    private object LoginInfoCallback : (String?, String?, String?, String?) -> Unit {
        override fun invoke(openId: String?, token: String?, iconUrl: String?, nickname: String?) {
            LoginFlow.onLoginResult(openId, token, iconUrl, nickname)
        }
    }
    /**
     * Answers true when the terms are agreed; otherwise it shows the tip toast and answers false.
     */
    private object LoginStateCheck : () -> Boolean { override fun invoke(): Boolean =
        if (LoginFlow.checkState()) { true } else { WelderexAppUiApi.showToast(R.string.login_check_tip); false } }
    /**
     * Answers false only when the topmost activity is LoginAuthActivity and the terms are not
     * agreed. With any other top screen, or none, the is-check fails and it answers true.
     */
    private object LoginAuthPageGuard : () -> Boolean { override fun invoke(): Boolean {
        val activity = AppBaseApplication.instance().topActivity()
        return if (activity is LoginAuthActivity && LoginFlow.loginStatus(activity) == false) {
            WelderexAppUiApi.showToast(R.string.login_check_tip); false } else { true } } }

    /**
     * Uses the same close logic as handleLoginClick, but works on a LoginPageBinding. Its stay
     * decision comes from LoginFlow.stayOnLoginPage, which setFlag sets when the page is built.
     */
    private class CloseClickListener(
        private val intent: Intent?,
        private val activity: Activity,
        private val binding: LoginPageBinding,
        private val shanyanToken: String?,
    ) : (View) -> Unit {
        override fun invoke(it: View) {
            if (!LoginFlow.phone().isNullOrEmpty() && LoginFlow.stayOnLoginPage) {
                binding.tvContent.text = if (shanyanToken.isNullOrEmpty()) "" else shanyanToken
                binding.ivClose.setImageResource(R.drawable.ic_close)
                binding.flOtherLogin.visibility = View.VISIBLE
                binding.tvRegister.visibility = View.GONE
            } else {
                if (LoginFlow.isReady() && intent != null) {
                    activity.startActivity(intent)
                }
                LoginFlow.finishLogin()
            }
            LoginFlow.setToken(null)
            LoginFlow.setPhone(null)
            LoginFlow.setNickname(null)
            LoginFlow.setIconUrl(null)
        }
    }

    /**
     * Chooses SMS-code login when no third-party account waits, and the bind flow otherwise.
     */
    private class PhoneLoginClickListener(
        private val activity: Activity,
        private val shanyanToken: String?,
        private val operatorType: String?,
        private val intent: Intent?,
    ) : (View) -> Unit {
        override fun invoke(it: View) {
            if (LoginFlow.phone().isNullOrEmpty()) {
                LoginFlow.loginByCodeFlow(activity, shanyanToken, operatorType, intent)
            } else {
                LoginFlow.loginFlowBy(activity, shanyanToken, intent)
            }
        }
    }

    private class RegisterClickListener(
        private val activity: Activity,
        private val shanyanToken: String?,
        private val intent: Intent?,
    ) : (View) -> Unit {
        /**
         * Always opens the bind flow with the current phone() value.
         */
        override fun invoke(it: View) {
            LoginFlow.loginFlowBy(activity, shanyanToken, intent)
        }
    }

    /**
     * Records in a preference whether the carrier's pre-login succeeded. The preference key is the
     * delegate's own name.
     */
    class PreLoginListener(
        private val authAvailable: FrameworkPrefDelegate<Boolean>,
    ) : PreLoginResultListener {
        override fun onTokenFailed(s: String?, s1: String?) {
            WelderexLogApi.eLog("${LoginFlow.TAG}->accelerateLoginPage->onTokenFailed() data0=$s data1=$s1")
            LoginFlow.setAuthAvailable(authAvailable, false)
        }

        /**
         * The try covers only the log and the preference write. An exception there is logged, and
         * the flag may stay unwritten.
         */
        override fun onTokenSuccess(s: String?) {
            try {
                WelderexLogApi.nLog("${LoginFlow.TAG}->accelerateLoginPage->onTokenSuccess()")
                LoginFlow.setAuthAvailable(authAvailable, true)
            } catch (e: Exception) {
                WelderexLogApi.exception(LoginFlow.TAG, e)
            }
        }
    }

    /**
     * Checks whether one-key login can run on this device. It reads helperRef.element only when a
     * callback fires, so it uses whatever helper the ref holds at that moment, and it detaches
     * itself after either callback.
     */
    class EnvCheckListener(
        private val helperRef: Ref.ObjectRef<PhoneNumberAuthHelper?>,
        private val authAvailable: FrameworkPrefDelegate<Boolean>,
    ) : TokenResultListener {
        override fun onTokenFailed(s: String?) {
            WelderexLogApi.eLog("${LoginFlow.TAG}->onTokenFailed() data=$s")
            LoginFlow.setAuthAvailable(authAvailable, false)
            helperRef.element?.setAuthListener(null)
        }

        override fun onTokenSuccess(s: String?) {
            try {
                val ret = TokenRet.fromJson(s)
                WelderexLogApi.nLog("${LoginFlow.TAG}->onTokenSuccess() code=${ret.code} msg=${ret.msg}")
                // Only this one code marks one-key login as available. A success callback with any
                // other code writes nothing and leaves the stored value as it was.
                if ("600024" == ret.code) {
                    LoginFlow.setAuthAvailable(authAvailable, true)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(LoginFlow.TAG, e)
            } finally {
                // The finally detaches the listener even when parsing throws.
                helperRef.element?.setAuthListener(null)
            }
        }
    }

    /**
     * Runs the server login on a worker thread, combining the given auth values with the pending
     * openid and token from LoginFlow. loginWithToken fills only authType with the carrier token.
     * loginWithFlash passes null as authType and puts the offered number in authCode and its
     * ticket in authExtra.
     */
    private class AuthLoginTask(
        private val authType: String?,
        private val authCode: String?,
        private val authExtra: String?,
        private val intent: Intent?,
        private val activity: Activity,
        private val shanyanToken: String?,
        private val operatorType: String?,
    ) : () -> Unit {
        override fun invoke() {
            // loginByAuth returns its bean directly, so this call blocks the worker thread until
            // the answer arrives.
            val bean = AccountManager.loginByAuth(LoginFlow.phone(), LoginFlow.token(), authType, authCode, authExtra)
            when (bean.state) {
                1 -> {
                    // With no waiting third-party account this was a plain login and the
                    // preference becomes 2. With one, it was a bind and the preference becomes 3.
                    if (LoginFlow.phone().isNullOrEmpty()) {
                        FrameworkPrefDelegate.putValue("0019", 2)
                        AccountManager.notifyLoginChanged()
                    } else {
                        FrameworkPrefDelegate.putValue("0019", 3)
                        val loginUserInfo = WelderexAppAccountApi.getLoginUserInfo()
                        if (!LoginFlow.nickname().isNullOrEmpty()) {
                            // A pending name or icon fills only an empty field of the stored user;
                            // existing values are kept. Example: stored nickname empty and pending
                            // nickname set, so the stored user takes the pending nickname.
                            if (loginUserInfo?.nickname.isNullOrEmpty() && loginUserInfo != null) {
                                loginUserInfo.nickname = LoginFlow.nickname()
                            }
                        }
                        if (!LoginFlow.iconUrl().isNullOrEmpty()) {
                            if (loginUserInfo?.iconUrl.isNullOrEmpty() && loginUserInfo != null) {
                                loginUserInfo.iconUrl = LoginFlow.iconUrl()
                            }
                        }
                        WelderexAppAccountApi.saveUserInfo(loginUserInfo)
                        // updateUserInfo receives the pending nickname and icon as they are,
                        // including null.
                        AccountManager.updateUserInfo(null, LoginFlow.nickname(), LoginFlow.iconUrl())
                        AccountManager.notifyLoginChanged()
                    }
                    // This check must come before the reset below. It shows login_success for a
                    // plain login and bind_success for a bind.
                    WelderexAppUiApi.showToast(
                        if (LoginFlow.phone().isNullOrEmpty()) R.string.login_success else R.string.bind_success
                    )
                    // The pending account is cleared only after a bind; after a plain login it was
                    // already empty.
                    if (!LoginFlow.phone().isNullOrEmpty()) {
                        LoginFlow.setToken(null)
                        LoginFlow.setPhone(null)
                        LoginFlow.setNickname(null)
                        LoginFlow.setIconUrl(null)
                    }
                    if (intent != null) {
                        activity.startActivity(intent)
                    }
                    LoginFlow.finishLogin()
                }
                6 -> {
                    // Both the offered number and its ticket are needed. If either is missing, the
                    // branch falls through to the failure path below.
                    if (!bean.flashmob.isNullOrEmpty() && !bean.flashticket.isNullOrEmpty()) {
                        // With a foreground activity, the user chooses in a dialog. With none, the
                        // offered number is used at once without asking.
                        if (AppBaseApplication.instance().topActivity() != null) {
                            val lastLoginUserInfo = WelderexAppAccountApi.getLastLoginUserInfo()
                            // The number shown is the last user's mobile, or their bound mobile
                            // when mobile is null; both may be null.
                            val mobile = lastLoginUserInfo?.mobile ?: lastLoginUserInfo?.mobile_binding
                            // The dialog is built on the UI thread because this task runs on a
                            // worker thread.
                            activity.runOnUiThread {
                                val dialog = WelderexAppUiApi.showWelderexCommonDialog(
                                    AppBaseApplication.instance().topActivity(),
                                    activity.getString(R.string.flash_login_title),
                                    activity.getString(R.string.flash_login_message, bean.flashmob, mobile),
                                    activity.getString(R.string.flash_login_confirm),
                                    FlashMobileLoginCallback(activity, shanyanToken, operatorType, intent, bean),
                                    activity.getString(R.string.flash_login_other, mobile),
                                    OtherMobileLoginCallback(activity, shanyanToken, operatorType, intent, bean),
                                )
                                // Not cancelable, so the dialog closes only through one of its two
                                // buttons.
                                dialog?.setCancelable(false)
                            }
                            // Returns right after posting, so the failure handling below is
                            // skipped.
                            return
                        }
                        LoginFlow.loginWithFlash(activity, shanyanToken, operatorType, intent, null, bean.flashmob, bean.flashticket)
                        return
                    }
                    WelderexLogApi.eLog("shanyan login failed. auth success, welderex login state=6, flashmob=${bean.flashmob}"
                        + ", bindMobileOpenId=${LoginFlow.phone()} and delete user login history!")
                    // After a failure, a plain login goes to SMS-code login and a bind goes back
                    // to the bind flow.
                    WelderexAppUiApi.showToast(R.string.login_failed)
                    if (LoginFlow.phone().isNullOrEmpty()) {
                        LoginFlow.loginByCodeFlow(activity, shanyanToken, operatorType, intent)
                    } else {
                        LoginFlow.loginFlowBy(activity, shanyanToken, intent)
                    }
                }
                else -> activity.runOnUiThread { WelderexAppUiApi.showToast(bean.msg) }
            }
        }

        /**
         * The confirm button logs in as the offered number with its ticket, passing null as
         * authType, then dismisses the dialog.
         */
        private class FlashMobileLoginCallback(
            private val activity: Activity,
            private val shanyanToken: String?,
            private val operatorType: String?,
            private val intent: Intent?,
            private val bean: AccountLoginBean,
        ) : (DialogInterface?) -> Unit {
            override fun invoke(di: DialogInterface?) {
                LoginFlow.loginWithFlash(activity, shanyanToken, operatorType, intent, null, bean.flashmob, bean.flashticket)
                di?.dismiss()
            }
        }

        /**
         * The other-number button opens SMS-code login, carrying the offered number and ticket as
         * extras.
         */
        private class OtherMobileLoginCallback(
            private val activity: Activity,
            private val shanyanToken: String?,
            private val operatorType: String?,
            private val intent: Intent?,
            private val bean: AccountLoginBean,
        ) : (DialogInterface?) -> Unit {
            override fun invoke(di: DialogInterface?) {
                LoginFlow.loginByCodeFlow(activity, shanyanToken, operatorType, intent, bean.flashmob, bean.flashticket)
                di?.dismiss()
            }
        }
    }

    /**
     * Receives the carrier's one-key result for the login page. On failure it closes the page and
     * falls back to SMS-code login; on success it passes the token to loginWithToken.
     */
    class OneKeyTokenListener(
        private val activity: Activity,
        private val shanyanToken: String?,
        private val operatorType: String?,
        private val intent: Intent?,
    ) : TokenResultListener {
        override fun onTokenFailed(s: String?) {
            // The loading state is hidden before parsing, so it goes away even when fromJson
            // throws.
            LoginFlow.authHelper?.hideLoginLoading()
            try {
                val ret = TokenRet.fromJson(s)
                WelderexLogApi.eLog("${LoginFlow.TAG}->onTokenFailed() token=${ret.token} code=${ret.code} msg=${ret.msg}")
                // All three branches quit the page. Only codes other than these two also show the
                // failure toast.
                if ("700000" == ret.code) {
                    LoginFlow.authHelper?.quitLoginPage()
                } else if ("700001" == ret.code) {
                    LoginFlow.authHelper?.quitLoginPage()
                } else {
                    LoginFlow.authHelper?.quitLoginPage()
                    WelderexAppUiApi.showToast(R.string.one_key_login_failed)
                }
                // The fallback runs for every parsed code. If parsing throws, the catch skips it.
                LoginFlow.loginByCodeFlow(activity, shanyanToken, operatorType, intent)
            } catch (e: Exception) {
                WelderexLogApi.exception(LoginFlow.TAG, e)
            } finally {
                // The listener is removed in finally, so no later result reaches this instance.
                LoginFlow.authHelper?.setAuthListener(null)
            }
        }

        override fun onTokenSuccess(s: String?) {
            try {
                val ret = TokenRet.fromJson(s)
                WelderexLogApi.nLog("${LoginFlow.TAG}->onTokenSuccess() code=${ret.code} msg=${ret.msg}")
                // Other success codes are only logged and leave the listener registered. An empty
                // token with this code removes the listener without any login.
                if ("600000" == ret.code) {
                    if (!ret.token.isNullOrEmpty()) {
                        LoginFlow.loginWithToken(activity, shanyanToken, operatorType, intent, ret.token)
                    }
                    LoginFlow.authHelper?.setAuthListener(null)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(LoginFlow.TAG, e)
            }
        }
    }

    /**
     * Holds the login state shared by the classes above. It is process-wide, so values set from
     * one screen stay visible to the next until they are cleared.
     */
    companion object LoginFlow {
        private val TAG by lazy(SimpleNameSupplier)
        private val wxAppId by lazy(WxAppIdProvider)
        private val wxAppSecret by lazy(WxAppSecretProvider)

        // The third-party account that waits to be bound to a phone, as its sign-in gave it: the
        // openid (the flow's "phone"), its type (0 QQ, 1 Weibo, 2 WeChat, 3 Huawei, 7 Honor; -1 unknown),
        // token, nickname and icon.
        private var pendingOpenId: String? = null
        private var pendingType = -1
        private var pendingToken: String? = null
        private var pendingNickname: String? = null
        private var pendingIconUrl: String? = null

        /** The views of the one-key login page, while it is shown. */
        var viewReference: SoftReference<ViewGroup>? = null

        /** The carrier's one-key login helper, while a one-key login runs. */
        var authHelper: PhoneNumberAuthHelper? = null

        /** Whether closing the one-key page returns to its other-login options. */
        var stayOnLoginPage = false

        /**
         * phone() returns the waiting openid, not a phone number. Every check in this file for
         * whether an account waits tests it for null or empty.
         */
        fun phone(): String? = pendingOpenId

        fun setPhone(phone: String?) {
            pendingOpenId = phone
        }

        fun type(): Int = pendingType

        fun setType(type: Int) {
            pendingType = type
        }

        fun token(): String? = pendingToken

        fun setToken(token: String?) {
            pendingToken = token
        }

        fun nickname(): String? = pendingNickname

        fun setNickname(nickname: String?) {
            pendingNickname = nickname
        }

        fun iconUrl(): String? = pendingIconUrl

        fun setIconUrl(iconUrl: String?) {
            pendingIconUrl = iconUrl
        }

        fun setFlag(stay: Boolean, shanyanToken: String?) {
            stayOnLoginPage = stay
        }

        /** Where a third-party sign-in reports the account it signed in. */
        fun loginResult(): ((String?, String?, String?, String?) -> Unit)? = LoginInfoCallback

        /** A third-party account signed in: it waits to be bound to a phone, in the bind flow. */
        fun onLoginResult(openId: String?, token: String?, iconUrl: String?, nickname: String?) {
            // Stores the four values before opening the bind flow, which reads phone() into its
            // openid extra. With no top activity, the values are stored but nothing opens.
            setPhone(openId)
            setToken(token)
            setIconUrl(iconUrl)
            setNickname(nickname)
            AppBaseApplication.instance().topActivity()?.let { loginFlowBy(it, null, null) }
        }

        /** Whether the login is done: an account is logged in. */
        fun isReady(): Boolean = AccountManager.isLoggedIn()

        /** Leaves the login: the carrier's page and the login screen on top. */
        fun finishLogin() {
            // Quits the carrier page when a helper is set. It then finishes the top activity only
            // when it is one of the two login screens, and leaves any other screen open.
            authHelper?.quitLoginPage()
            val top = AppBaseApplication.instance().topActivity()
            if (top is WelderexOtherLoginActivity || top is LoginAuthActivity) top.finish()
        }

        /** A login may go on once the user has agreed to the app's terms. */
        fun checkState(): Boolean = WelderexAppEnvApi.isAgreeWelderexProtocol()

        /** Whether the one-key page lets a login go on; null for another screen. */
        fun loginStatus(activity: Activity): Boolean? = if (activity is LoginAuthActivity) checkState() else null

        fun setAuthAvailable(authAvailable: FrameworkPrefDelegate<Boolean>, available: Boolean) {
            // The preference is keyed by the delegate's own name, so each delegate writes its own
            // key.
            FrameworkPrefDelegate.putValue(authAvailable.name, available)
        }

        /** Logs in with the carrier's one-key token, on the app's thread pool. */
        fun loginWithToken(activity: Activity, shanyanToken: String?, operatorType: String?, intent: Intent?, token: String?) {
            // The carrier token becomes authType with no code or extra, and the task runs off the
            // UI thread.
            WelderexAppThreadApi.executeTask(AuthLoginTask(token, null, null, intent, activity, shanyanToken, operatorType))
        }

        /** Logs in as the number that the server offered, with its ticket. */
        fun loginWithFlash(
            activity: Activity, shanyanToken: String?, operatorType: String?, intent: Intent?,
            aliFlashToken: String?, flashMob: String?, flashTicket: String?,
        ) {
            // The arguments map in order to authType, authCode and authExtra. Both callers in this
            // file pass null for aliFlashToken.
            WelderexAppThreadApi.executeTask(AuthLoginTask(aliFlashToken, flashMob, flashTicket, intent, activity, shanyanToken, operatorType))
        }

        /** Opens the login by SMS code, with the number the server offered, if any. */
        fun loginByCodeFlow(
            activity: Activity, shanyanToken: String?, operatorType: String?, intent: Intent?,
            flashMob: String? = null, flashTicket: String? = null,
        ) {
            // Only the target intent and the offered number and ticket travel as extras, and each
            // may be null.
            activity.startActivity(Intent(activity, WelderexOtherLoginActivity::class.java)
                .putExtra("target", intent).putExtra("flashmob", flashMob).putExtra("flashticket", flashTicket))
        }

        /** Opens the flow that binds the waiting third-party account to a phone. */
        fun loginFlowBy(activity: Activity, shanyanToken: String?, intent: Intent?) {
            // The openid extra is read from phone() at call time, so setPhone must run first, as
            // it does in onLoginResult.
            activity.startActivity(Intent(activity, WelderexOtherLoginActivity::class.java)
                .putExtra("target", intent).putExtra("openid", phone()))
        }
    }
}
