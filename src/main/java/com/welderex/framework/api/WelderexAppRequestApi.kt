package com.welderex.framework.api

import android.content.Context
import welderex.hub.DownloadHelper
import welderex.hub.NetRequestHelper
import welderex.hub.NetworkUtils

/**
 * The framework's request facade.
 */
class WelderexAppRequestApi {
    companion object {
        /** The file at [url], whole; null when the request fails or is not a success. */
        fun downloadFileRequest(url: String): ByteArray? = NetRequestHelper.requestNetFile(url, progress = null)

        /** Hands the file to the system's download manager; false when it can't be queued. */
        fun startDownload(url: String?, fileName: String?): Boolean = DownloadHelper.startDownload2(url, fileName)

        fun isWifiAvailable(ctx: Context): Boolean = NetworkUtils.isWifiConnected(ctx)
    }
}
