package com.welderex.request.api

import okhttp3.OkHttpClient
import welderex.hub.NetRequestHelper

/**
 * The app's request client: the one configured HTTP client that every part sends through.
 */
object WelderexRequestClient {
    val appOkHttpClient: OkHttpClient
        get() = NetRequestHelper.getHttpClient()
}
