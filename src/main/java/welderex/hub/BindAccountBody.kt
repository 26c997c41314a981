/*
 * Fills a JSON request object with bind parameters through one of two paths: a third-party path
 * when openId is set, and otherwise a mobile/email path keyed by password or code. Flash-login
 * fields are added after either path runs, so a later put can overwrite an earlier action value.
 */
package welderex.hub

import android.text.TextUtils
import com.welderex.framework.api.WelderexAppAccountApi
import org.json.JSONObject

internal class BindAccountBody(
  private val openId: String?,
  private val mob: String?,
  private val vcode: String?,
  private val type: Int,
  private val password: String?,
  private val account: String?,
  private val email: String?,
  private val aliFlashToken: String?,
  private val flashMob: String?,
  private val flashTicket: String?,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    if (!openId.isNullOrEmpty()) {
      // With a mobile number, the third-party bind also sends the code and action bind; without
      // one, only openId and provider are written.
      if (!mob.isNullOrEmpty()) {
        cdata.put("mob", mob.trim())
        cdata.put("vcode", vcode?.trim())
        cdata.put("action", "bind")
      }
      cdata.put("openId", openId)
      // Type codes map to provider names; values other than 0, 1, 2, 3 and 7 add no provider key.
      when (type) {
        0 -> cdata.put("provider", "qq")
        1 -> cdata.put("provider", "weibo")
        2 -> {
          cdata.put("provider", "wechat")
          val wxOpenId by FrameworkPrefDelegate<String>("0063", "")
          if (wxOpenId.isNotEmpty()) {
            cdata.put("wx_openId", wxOpenId)
          }
        }
        3 -> cdata.put("provider", "huawei")
        7 -> cdata.put("provider", "honor")
      }
    } else {
      // A password takes precedence over a code: if both are set, only the password fields are
      // written.
      if (!password.isNullOrEmpty()) {
        cdata.put("mob", mob?.trim())
        val isSupportAccountLogin by FrameworkPrefDelegate("0020", false)
        if (isSupportAccountLogin && !TextUtils.isEmpty(account)) {
          cdata.put("account", account)
        }
        cdata.put("email", email?.trim())
        cdata.put("pwdcode", ApiUrlBuilder.digestPassword(password.trim()))
      } else if (!vcode.isNullOrEmpty()) {
        cdata.put("mob", mob?.trim())
        cdata.put("vcode", vcode.trim())
        cdata.put("action", "bind")
      }
    }
    if (!aliFlashToken.isNullOrEmpty()) {
      cdata.put("aliflashtoken", aliFlashToken)
      // Uses the last logged-in user's mobile, falling back to its bound mobile when mobile is
      // null.
      val oldMobile = WelderexAppAccountApi.getLastLoginUserInfo()?.mobile
        ?: WelderexAppAccountApi.getLastLoginUserInfo()?.mobile_binding
      if (!oldMobile.isNullOrEmpty()) {
        cdata.put("oldmob", oldMobile)
      }
      // Example: openId, mob and aliFlashToken all set first write action bind, and this line
      // replaces it with aliflashbind.
      if (!openId.isNullOrEmpty()) {
        cdata.put("action", "aliflashbind")
      }
    }
    if (!flashMob.isNullOrEmpty()) {
      cdata.put("flashmob", flashMob)
    }
    if (!flashTicket.isNullOrEmpty()) {
      cdata.put("flashticket", flashTicket)
    }
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
