/*
 * Collects helpers for local files, device connectivity, size and progress display, OkHttp
 * response headers and TLS hostname checks. The methods work independently: none calls another
 * except verify, which delegates to verifyHostname. The only shared state is the lazily computed
 * log tag. Most failures are caught, logged through WelderexLogApi and returned as null, false, an
 * empty string or a fallback value instead of being thrown. createFile is the only synchronized
 * method, and it locks on the NetworkUtils object.
 */
package welderex.hub

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.webkit.MimeTypeMap
import com.welderex.log.api.WelderexLogApi
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.Inet6Address
import java.net.InetAddress
import java.text.DecimalFormat
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Response as HttpResponse

@Suppress("MemberVisibilityCanBePrivate", "UNUSED")
object NetworkUtils {
    /**
     * Computed once on first use by ClassNameSupplier, so every log line from this object carries
     * the same tag.
     */
    private val tag by lazy(ClassNameSupplier.instance)

    fun fileExists(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) {
            return false
        }
        return File(filePath).exists()
    }

    /**
     * A path that is neither a file nor a directory, such as one that does not exist, falls
     * through and returns false.
     */
    fun deleteFileOrDir(fileDir: String?): Boolean {
        if (fileDir.isNullOrEmpty()) {
            return false
        }
        try {
            val file = File(fileDir)
            if (file.isFile) {
                return file.delete()
            } else if (file.isDirectory) {
                // Only direct children are removed; the directory itself is kept
                file.listFiles()?.forEach {
                    it.delete()
                }
                // Returns true even if some children fail to delete, because each child's delete
                // result is ignored.
                return true
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        return false
    }

    @Synchronized
    fun createFile(path: String?, name: String?): File? {
        if (path.isNullOrEmpty() || name.isNullOrEmpty()) {
            return null
        }
        try {
            var file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            file = File(file, name)
            if (!file.exists()) {
                file.createNewFile()
            }
            return file
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        return null
    }

    fun writeBytesToFile(filePath: String?, data: ByteArray?): String? {
        // Null, empty path or empty data returns null without touching the file; so does a failed
        // write. Otherwise the path is returned.
        if (filePath.isNullOrEmpty() || data == null || data.isEmpty()) {
            return null
        }
        var out: FileOutputStream? = null
        try {
            val file = File(filePath)
            // The old file is removed first so that a shorter payload cannot leave stale bytes
            // from a longer previous one at its end.
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            out = FileOutputStream(file)
            out.write(data)
            out.flush()
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
            return null
        } finally {
            // Closing happens in finally on both the success and the failure path. A close error
            // is only logged and does not change the returned value.
            try {
                out?.close()
            } catch (e: IOException) {
                WelderexLogApi.exception(tag, e)
            }
        }
        return filePath
    }

    fun getMimeType(url: String): String? {
        var type: String? = null
        try {
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        // Both an unknown extension and a failed lookup fall back to the generic binary type.
        if (type.isNullOrEmpty()) {
            return "application/octet-stream"
        }
        return type
    }

    fun isIpv6(ip: String): Boolean {
        return try {
            // A literal such as "::1" parses to an Inet6Address and gives true. A hostname may
            // trigger a DNS lookup, and any failure yields false.
            val address = InetAddress.getByName(ip)
            address is Inet6Address
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
            false
        }
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        // With no context, the device is assumed to be online.
        context ?: return true
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = connectivityManager?.activeNetworkInfo
        return (networkInfo != null && networkInfo.isConnected &&
                networkInfo.isAvailable)
    }

    fun isWifiConnected(context: Context?): Boolean {
        context ?: return true
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // Checks the Wi-Fi network's own state, whether or not it is the active network.
        val networkInfo = connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTED
    }

    @SuppressLint("ObsoleteSdkInt")
    fun isWifiActive(context: Context?): Boolean {
        context ?: return true
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 23 and later reads the transport of the active network. Older versions read the
            // type of the active network info. A failed cast or call is logged and gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val net = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(net)
                if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                    return true
                }
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return true
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        return false
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getNetworkType2(context: Context?): String {
        var networkType: String? = null
        // Unlike the boolean checks, a null context yields an empty string rather than an
        // optimistic answer.
        if (context == null) {
            return ""
        }
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activeNetwork = cm.activeNetwork
                val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
                if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                    networkType = "Wi-Fi"
                } else if (networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
                    networkType = "Mobile"
                }
            } else {
                val networkInfo = cm.activeNetworkInfo
                if (networkInfo != null) {
                    val nType = networkInfo.type
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        networkType = "Mobile"
                    } else if (nType == ConnectivityManager.TYPE_WIFI) {
                        networkType = "Wi-Fi"
                    }
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(tag, e)
        }
        WelderexLogApi.debug(tag, "getNetworkType($networkType)")
        // The result is "Wi-Fi", "Mobile", or an empty string when there is no active network, the
        // transport is different, or an error occurred.
        return networkType ?: ""
    }

    fun formatFileSize(length: Long): String {
        val size = length.toDouble()
        val kb = size / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        val tb = gb / 1024.0
        val format = DecimalFormat("0.00")
        // Each unit is chosen only when it strictly exceeds 1. For example, 1536 gives kb = 1.5
        // and "1.50 KB", while exactly 1024 gives kb = 1.0 and falls through to "1024.00 B".
        return when {
            tb > 1 -> {
                format.format(tb) + " TB"
            }
            gb > 1 -> {
                format.format(gb) + " GB"
            }
            mb > 1 -> {
                format.format(mb) + " MB"
            }
            kb > 1 -> {
                format.format(kb) + " KB"
            }
            else -> {
                format.format(size) + " B"
            }
        }
    }

    fun isPartialResponse(response: HttpResponse): Boolean {
        // Status 206 means the server returned only the requested byte range.
        return response.code == HttpURLConnection.HTTP_PARTIAL
    }

    fun getProgress(currentSize: Int, totalSize: Int): Float {
        // Returns a percentage truncated to two decimals. For example, 1 of 3 gives 3333.33,
        // truncated to 3333, then 33.33. A current size above the total reports 0.
        return if (currentSize > totalSize) {
            0F
        } else {
            ((currentSize * 10000.0 / totalSize).toInt() * 1F) / 100
        }
    }

    fun getLastModified(response: HttpResponse?): String? {
        // Returns the raw header text, or null when there is no response or the header is absent.
        return response?.headers?.get("Last-Modified")
    }

    /**
     * Returns true when Content-Range is present, or else when Content-Length parses as a number
     * other than -1. A header like "abc" becomes -1 and gives false.
     */
    fun hasContentRange(response: HttpResponse): Boolean {
        val headers = response.headers
        val contentRange = headers?.get("Content-Range")
        if (contentRange.isNullOrEmpty()) {
            val totalSize = headers?.get("Content-Length")?.toLongOrNull() ?: -1L
            if (totalSize == -1L) {
                return false
            }
        }
        return true
    }

    fun configure(httpClientBuilder: HttpClient.Builder) {
    }

    private fun verifyHostname(hostname: String?, session: SSLSession?): Boolean {
        WelderexLogApi.dLog("$tag->hostnameVerifier() hostname=$hostname session=$session")
        // Both values must be non-null before the platform's default HTTPS hostname verifier is
        // consulted. The arguments are logged first.
        return hostname != null && session != null &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    @JvmStatic
    fun verify(hostname: String?, session: SSLSession?): Boolean {
        return verifyHostname(hostname, session)
    }
}
