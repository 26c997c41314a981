package com.welderex.framework.api

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import welderex.hub.DownloadHelper
import welderex.hub.NetworkUtils

/**
 * The framework's request facade.
 */
class WelderexAppRequestApi {
    companion object {
        private val client: OkHttpClient by lazy { OkHttpClient() }

        /** The body of a GET of [url]; null when the request fails or is not a success. */
        fun downloadFileRequest(url: String): ByteArray? = try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) response.body?.bytes() else null
            }
        } catch (e: Exception) {
            null
        }

        /** Hands the file to the system's download manager; false when it can't be queued. */
        fun startDownload(url: String?, fileName: String?): Boolean = DownloadHelper.startDownload2(url, fileName)

        fun isWifiAvailable(ctx: Context): Boolean = NetworkUtils.isWifiConnected(ctx)
    }
}
