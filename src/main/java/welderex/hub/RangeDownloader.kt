/*
 * Runs a blocking HTTP Range request for the inclusive span startByte..endByte on the calling
 * thread. Each run opens destPath in append mode, so the bytes in the file follow the order in
 * which runs finish, not the order of their ranges.
 */
package welderex.hub

import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient as HttpClientFactory
import okhttp3.Request as HttpRequest

class RangeDownloader(
    private val client: HttpClientFactory,
    private val url: String,
    private val startByte: Long,
    private val endByte: Long,
    private val destPath: String
) : Runnable {
    // Fetches bytes startByte..endByte of url and appends them to destPath
    override fun run() {
        val request = HttpRequest.Builder()
            .url(url)
            .header("Range", "bytes=$startByte-$endByte")
            .build()

        val response = client.newCall(request).execute()

        // A non-2xx status throws before the file is opened, so destPath is left untouched.
        if (!response.isSuccessful) {
            throw RuntimeException("Failed to download file: $response")
        }

        FileOutputStream(File(destPath), true).use { output ->
            response.body?.byteStream()?.use { input ->
                input.copyTo(output)
            }
        }
    }
}
