package com.welderex.request.api

import okhttp3.OkHttpClient
import welderex.hub.NetRequestHelper

/**
 * The app's request client: the one configured HTTP client that every part sends through.
 */
object WelderexRequestClient {
    /**
     * A getter: every read goes to NetRequestHelper, and nothing is cached here.
     */
    val appOkHttpClient: OkHttpClient
        get() = NetRequestHelper.getHttpClient()

    /** Sends [cdata] to [url], sealed when [isEncrypt]; the answer's text, null when the request fails. */
    fun requestNetData(url: String?, cdata: String, isEncrypt: Boolean, isPost: Boolean): String? =
        NetRequestHelper.requestNetData(url, cdata, isEncrypt, isPost)

    /** As [requestNetData], the answer's bytes. */
    fun requestNetBuffer(url: String?, cdata: String?, isEncrypt: Boolean, isPost: Boolean): ByteArray? =
        NetRequestHelper.requestNetBuffer(url, cdata, isEncrypt, isPost)

    fun isWifiAvailable(ctx: android.content.Context): Boolean = welderex.hub.NetworkUtils.isWifiConnected(ctx)
}
