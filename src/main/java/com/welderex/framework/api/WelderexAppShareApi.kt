package com.welderex.framework.api

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welderex.framework.base.AppBaseApplication

/**
 * The framework's share facade: WeChat mini programs.
 */
class WelderexAppShareApi {
    companion object {
        /** Opens the WeChat mini program [appletId] at [path]; [type] "1" its test build, "2" its preview, else the release. */
        fun openApplets(appletId: String, path: String?, type: String?) {
            val req = WXLaunchMiniProgram.Req()
            req.userName = appletId
            req.path = path
            req.miniprogramType = type?.toIntOrNull() ?: WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            WXAPIFactory.createWXAPI(AppBaseApplication.getContext(), WelderexAppEnvApi.getWxAppId()).sendReq(req)
        }
    }
}
