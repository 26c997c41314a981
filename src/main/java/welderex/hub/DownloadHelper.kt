/*
 * Wraps the system DownloadManager to start, track and cancel file downloads keyed by their source
 * URL, keeping all state in a companion object. startDownload2 reuses a matching queue entry when
 * one is still usable and otherwise enqueues a new request. startProgressTimer polls the queue on
 * a background Timer through reportProgress, passes percentages to the caller and hands completed
 * downloads to an install callback. The timer and the URL being installed are shared fields, so
 * stopProgressTimer should be called to end polling, and each new start replaces the previous
 * timer.
 */
package welderex.hub

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.io.FileNotFoundException
import java.util.Timer
import java.util.TimerTask

class DownloadHelper {
    companion object {
        private val TAG by lazy { javaClass.simpleName }
        /**
         * Null when the service cannot be obtained or cast; every use goes through a safe call, so
         * each operation on it then becomes a no-op.
         */
        private val downloadManager by lazy {
            AppBaseApplication.getContext().getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
        }
        /**
         * At most one polling timer is kept; startProgressTimer replaces it and stopProgressTimer
         * clears it.
         */
        private var timer: Timer? = null

        /**
         * Holds a URL only while installAction runs for it and is reset to null right after, so
         * reports for that URL are skipped during that window.
         */
        private var currentUrl:String? = null

        /**
         * period and delay are in milliseconds (one second each by default); a null url reports
         * every queued download, a non-null one only the first entry with that URI.
         */
        fun startProgressTimer(
            period: Long = 1 * 1000,
            delay: Long = 1 * 1000,
            url: String? = null,
            downloadProgressCallback: (downloadUrl: String, downloadProgress: Int) -> Unit,
            installAction: (downloadUrl: String) -> Boolean
        ) { // 设置定时器
            try {
                // Any earlier timer is cancelled first so two timers never poll and install at
                // once.
                timer?.let {
                    it.purge()
                    it.cancel() // 设置定时器退出
                }
                // The task runs on this timer's own thread, so both callbacks are invoked off the
                // main thread.
                timer = Timer("download_progress_timer", false).apply {
                    scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            reportProgress(
                                reportCallback = { downloadUrl, downloadProgress ->
                                    if (downloadUrl != currentUrl){
                                        downloadProgressCallback.invoke(downloadUrl, downloadProgress)
                                        // A finished download keeps reporting 100 on every tick
                                        // until it is removed, which happens here only when
                                        // installAction returns true.
                                        if (downloadProgress == 100) {
                                            currentUrl = downloadUrl
                                            val install = installAction.invoke(downloadUrl)
                                            if (install) {
                                                cancelDownloads(downloadUrl)
                                            }
                                            currentUrl = null
                                        }
                                    }
                                },
                                url = url
                            )
                        }
                    }, delay, period)
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        fun stopProgressTimer() {
            timer?.purge()
            timer?.cancel()
            timer = null
        }

        /**
         * Returns false only for a null or empty url; otherwise it returns true even when no new
         * entry could be enqueued.
         */
        fun startDownload2(
            url: String?,
            fileName: String?,
            wifiOnly: Boolean = false,
            notifyWithTitle: Boolean = false,
            title: String? = null,
            description: String? = null
        ): Boolean {
            // -1 means no reusable entry was found, which triggers a new enqueue below.
            var downloadId: Long = -1
            if (url.isNullOrEmpty()) {
                WelderexLogApi.nLog("$TAG->startDownload() failed url=$url is null!")
                return false
            }
            // When Wi-Fi is requested but unavailable a toast is shown; the scan and enqueue below
            // run either way.
            if (wifiOnly && !WelderexAppRequestApi.isWifiAvailable(AppBaseApplication.getContext())) {
                WelderexAppUiApi.showToast(AppResources.Messages.wifiUnavailableTip)
            }
            // An unfiltered query, so the whole queue is scanned for the first entry whose URI
            // equals url.
            val query = DownloadManager.Query()
            val cursor = downloadManager?.query(query)
            DatabaseHelper.useCursor(cursor) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                it.moveToFirst()
                while (!it.isAfterLast) {
                    // The try sits inside the loop, so a bad row is logged and skipped while the
                    // scan continues.
                    try {
                        val dId =
                            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                        val localUrl =
                            it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        val downloadUrl =
                            it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                        val title =
                            it.getString(it.getColumnIndex(DownloadManager.COLUMN_TITLE))
                        val downloadState =
                            it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        WelderexLogApi.debug(
                            TAG,
                            "startDownload() download queue downloadUri=$downloadUrl downloadId=$dId downloadState=$downloadState"
                        )
                        if (url == downloadUrl) {
                            when (downloadState) {
                                // A successful entry is reused only if its local file can still be
                                // opened; otherwise the entry is removed and a fresh download is
                                // enqueued.
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    var finishedId = dId
                                    try {
                                        val parcelFile =
                                            AppBaseApplication.getContext().contentResolver.openFileDescriptor(
                                                Uri.parse(localUrl),
                                                "r"
                                            )
                                        parcelFile?.close()
                                        WelderexLogApi.nLog("$TAG->startDownload() has finished downloadUri=$downloadUrl localUri=$localUrl")
                                    } catch (e: FileNotFoundException) {
                                        WelderexLogApi.exception(TAG, e)
                                        removeDownloadTask2(dId)
                                        finishedId = -1
                                    }
                                    downloadId = finishedId
                                    return@useCursor
                                }
                                // A failed entry is dropped so the request below replaces it.
                                DownloadManager.STATUS_FAILED -> {
                                    removeDownloadTask2(dId)
                                    downloadId = -1
                                    return@useCursor
                                }
                                else -> {
                                    downloadId = dId
                                    return@useCursor
                                }
                            }
                        }
                    } catch (e: Exception) {
                        WelderexLogApi.exception(TAG, e)
                    }
                    it.moveToNext()
                }
            }
            if (downloadId < 0) {
                val request = DownloadManager.Request(Uri.parse(url))
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                request.setAllowedOverRoaming(true)
                // Saves into the app's external Downloads directory; without fileName the name
                // falls back to JsonCheck.fileNameOf(url).
                request.setDestinationInExternalFilesDir(
                    AppBaseApplication.getContext(),
                    Environment.DIRECTORY_DOWNLOADS,
                    (fileName ?: JsonCheck.fileNameOf(url)).toString()
                )

                val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url)
                request.setMimeType(type)
                request.setVisibleInDownloadsUi(false)
                // Without notifyWithTitle the notification is hidden and title and description are
                // not set.
                if (!notifyWithTitle) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
                } else {
                    request.setTitle(title)
                    request.setDescription(description)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                }
                // Falls back to -1 when the manager is missing.
                downloadId = downloadManager?.enqueue(request) ?: -1
                // Only logs the id.
                insertDownloadTask2(downloadId)
            }
            return true
        }

        private fun insertDownloadTask2(id: Long) {
            WelderexLogApi.nLog("$TAG->insertDownloadTask() downloadId=$id")
        }

        private fun removeDownloadTask2(id: Long) {
            WelderexLogApi.nLog("$TAG->removeDownloadTask() downloadId=$id")
            // Negative ids, such as the -1 sentinel, are never passed to the manager.
            if (id >= 0) {
                downloadManager?.remove(id)
            }
        }

        private fun cancelDownload(id: Long) {
            WelderexLogApi.nLog("$TAG->cancleDownload() downloadId=$id")
            removeDownloadTask2(id)
        }

        /**
         * Returns true when an entry with this URI is pending, running, paused, or finished with a
         * readable file; failed entries and finished ones whose file is gone are removed and give
         * false.
         */
        fun isInDownloadQueue2(specifyUri: String? = null): Boolean {
            if (specifyUri.isNullOrEmpty()) {
                return false
            }
            var isDownloading = false

            val query = DownloadManager.Query()
            val cursor = downloadManager?.query(query)
            DatabaseHelper.useCursor(cursor) {
                // The try wraps the whole loop, so one failing row ends the scan with the result
                // found so far.
                try {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val downloadUri =
                            it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                        val downState = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        val localUri =
                            it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                        val downloadId =
                            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                        if (!specifyUri.isNullOrEmpty() && specifyUri == downloadUri) {
                            when (downState) {
                                DownloadManager.STATUS_SUCCESSFUL -> {
                                    try {
                                        val parcelFile =
                                            AppBaseApplication.getContext().contentResolver.openFileDescriptor(
                                                Uri.parse(localUri),
                                                "r"
                                            )
                                        parcelFile?.close()
                                        isDownloading = true
                                        WelderexLogApi.nLog("$TAG->isInDownloadQueue() has finished downloadUri=$downloadUri localUri=${localUri}")
                                    } catch (e: FileNotFoundException) {
                                        WelderexLogApi.exception(TAG, e)
                                        removeDownloadTask2(downloadId)
                                    }
                                    return@useCursor
                                }
                                DownloadManager.STATUS_FAILED -> {
                                    removeDownloadTask2(downloadId)
                                    return@useCursor
                                }
                                else -> {
                                    isDownloading = true
                                    return@useCursor
                                }
                            }
                        }
                        it.moveToNext()
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                }
            }
            WelderexLogApi.debug(TAG, "isInDownloadQueue() specifyUri=${specifyUri} isDownloading=${isDownloading}")
            return isDownloading
        }

        /**
         * With a non-empty url only the first matching entry is removed; with null or empty url
         * every entry the query returns is removed.
         */
        fun cancelDownloads(url: String? = null) {
            val ids: MutableList<Long> = mutableListOf()
            val query = DownloadManager.Query()
            val cursor = downloadManager?.query(query)
            DatabaseHelper.useCursor(cursor) {
                try {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val downloadId =
                            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                        val downloadUri =
                            it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                        if (!url.isNullOrEmpty()) {
                            if (url == downloadUri) {
                                WelderexLogApi.nLog("$TAG->cancleDownload() downloadUri=${downloadUri} downloadId=${downloadId}")
                                ids.add(downloadId)
                                // Leaves the scan after the first match, so later entries with the
                                // same URI stay queued.
                                return@useCursor
                            }
                        } else {
                            WelderexLogApi.nLog("$TAG->cancleDownload() downloadUri=${downloadUri} downloadId=${downloadId}")
                            ids.add(downloadId)
                        }
                        it.moveToNext()
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                }
            }
            // Ids are collected first and removed in one call after the cursor has been closed by
            // useCursor.
            if (ids.isNotEmpty()) {
                downloadManager?.remove(*ids.toLongArray())
            }
        }

        /**
         * Computes a 0 to 100 percentage for each entry and passes it with the entry's URI to
         * reportCallback.
         */
        private fun reportProgress(
            reportCallback: (downloadUrl: String, downloadProgress: Int) -> Unit,
            url: String? = null
        ) {
            val query = DownloadManager.Query()
            val cursor = downloadManager?.query(query)
            DatabaseHelper.useCursor(cursor) {
                try {
                    it.moveToFirst()
                    while (!it.isAfterLast) {
                        val downloadUri =
                            it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
                        val status = it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS))
                        var progress: Int
                        // Success maps straight to 100 without reading the byte columns.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            progress = 100
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            val downloadId =
                                it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
                            progress = 0
                            WelderexLogApi.eLog("$TAG->registerDownloadProgressUpdate() download failed remove task id=$downloadId")
                            removeDownloadTask2(downloadId)
                        } else {
                            val bytesSoFar =
                                it.getLong(it.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            val totalSize =
                                it.getLong(it.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            // Integer percent, e.g. 512 of 2048 bytes gives 25. While the total
                            // size is still zero the progress is reported as 0.
                            progress = if (totalSize == 0L) 0 else (((bytesSoFar * 100) / totalSize)).toInt()
                        }
                        WelderexLogApi.debug(
                            TAG,
                            "getDownloadProgress() downloadUri=$downloadUri downloadProgress=$progress"
                        )
                        // Without a url every entry is reported; with one, scanning stops at the
                        // first match.
                        if (url.isNullOrEmpty()) {
                            reportCallback.invoke(downloadUri, progress)
                        } else if (url == downloadUri) {
                            reportCallback.invoke(downloadUri, progress)
                            return@useCursor
                        }
                        it.moveToNext()
                    }
                } catch (e: Exception) {
                    WelderexLogApi.exception(TAG, e)
                }
            }
        }
    }

}
