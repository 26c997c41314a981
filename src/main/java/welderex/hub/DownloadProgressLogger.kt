/*
 * Debug-logs each download progress report, URL and progress value, under the ApiRequestHelper log
 * tag; it changes no state.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi

internal object DownloadProgressLogger : (String, Int) -> Unit {
    override fun invoke(url: String, progress: Int) {
        WelderexLogApi.debug(
            ApiRequestHelper.getLogTag(),
            "combineUpdate() downloadProgressCallback url=" +
                url +
                " progress=" +
                progress
        )
    }
}
