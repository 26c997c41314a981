package welderex.hub

import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Implementations must supply e, getSelectedProtocol, a and isSupported; c and d have defaults.
 */
interface o22 {
    fun e(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    /**
     * Returns null if there is no override.
     */
    @Throws(IllegalAccessException::class)
    fun c(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        // Default for implementations that do not override this.
        return null
    }

    /**
     * Returns false if there is no override.
     */
    fun d(sslSocketFactory: SSLSocketFactory): Boolean {
        // Default for implementations that do not override this.
        return false
    }

    fun a(sslSocket: SSLSocket): Boolean

    fun isSupported():Boolean

}
