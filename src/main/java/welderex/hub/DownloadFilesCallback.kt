/*
 * Tallies the per-file results of a batch download and reports progress after each one. Each
 * callback increments either the shared failed counter or the completed counter. Under a lock on
 * failedCount, it then checks whether their sum has reached totalCount, which marks the batch as
 * done. Downloaded bytes are saved in the resource cache under dirKey, and the time elapsed since
 * startTime is logged.
 */
package welderex.hub

import com.welderex.log.api.WelderexLogApi
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

private class DownloadFilesCallback(
    private val failedCount: AtomicInteger,
    private val completedCount: AtomicInteger,
    private val totalCount: Int,
    private val dirKey: String,
    private val startTime: Ref.LongRef,
    private val onProgress: Function4<Int, Int, Int, Boolean, Unit>?,
) : Function2<String, ByteArray?, Unit> {
    override operator fun invoke(url: String, data: ByteArray?) {
        if (data == null) {
            // A failure counts and is reported too, so isDone is signalled when the last file fails.
            val isDone = synchronized(failedCount) {
                failedCount.getAndIncrement()
                // The increment and the sum share one lock, so with totalCount 3 only the callback
                // that records the third result sees isDone as true.
                completedCount.get() + failedCount.get() == totalCount
            }
            onProgress?.invoke(completedCount.get(), failedCount.get(), totalCount, isDone)
        } else {
            val isDone = synchronized(failedCount) {
                completedCount.getAndIncrement()
                completedCount.get() + failedCount.get() == totalCount
            }
            AppResourceCache.saveBytes(dirKey, url, data, null)
            WelderexLogApi.error(
                ApiRequestHelper.getLogTag(),
                "downloadFilesRequestAsynchronous() totalCount=$totalCount completedCount=$completedCount failedCount=$failedCount isDone=$isDone time=${System.currentTimeMillis() - startTime.element}"
            )
            onProgress?.invoke(completedCount.get(), failedCount.get(), totalCount, isDone)
        }
    }
}
