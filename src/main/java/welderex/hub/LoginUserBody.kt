/*
 * Fills a login request with a one-element grants array holding the app grant, and adds the user's
 * uid and auth when they are known.
 */
package welderex.hub

import com.welderex.account.repo.network.pojo.AccountLoginBean
import com.welderex.framework.api.WelderexAppEnvApi
import org.json.JSONArray
import org.json.JSONObject

internal class LoginUserBody(
  private val bean: AccountLoginBean,
) : Function1<JSONObject, Unit> {

  private fun fillParams(cdata: JSONObject) {
    val grant = JSONArray()
    grant.put(WelderexAppEnvApi.getAppGrant())
    cdata.put("grants", grant)
    // A null, empty or "0" uid skips both uid and auth, so only grants is sent.
    if (!bean.user?.uid.isNullOrEmpty()) {
      if (bean.user?.uid != "0") {
        cdata.put("uid", bean.user?.uid)
        cdata.put("auth", bean.user?.auth)
      }
    }
  }

  override fun invoke(cdata: JSONObject) {
    fillParams(cdata)
  }

}
