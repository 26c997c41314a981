/*
 * Fills a third-party bind request with provider and openId, plus action forcebind when forceBind
 * is set.
 */
package welderex.hub

import org.json.JSONObject

internal class ThirdPartyBindBody(
  private val type: Int,
  private val openId: String,
  private val forceBind: Boolean,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    when (type) {
      0 -> cdata.put("provider", "qq")
      1 -> cdata.put("provider", "weibo")
      // WeChat binds also send wx_openId, read from the string preference under key "0063", but
      // only when that value is non-empty.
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
    cdata.put("openId", openId)
    if (forceBind) {
      cdata.put("action", "forcebind")
    }
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
