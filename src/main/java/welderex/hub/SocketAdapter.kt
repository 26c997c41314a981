package welderex.hub

import okhttp3.Protocol
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Implementations must supply configureTls, getSelectedProtocol, matchesSocket and isSupported;
 * trustManager and matchesSocketFactory have defaults.
 */
interface SocketAdapter {
    /**
     * hostname may be null.
     */
    fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>)

    /**
     * May return null.
     */
    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    /**
     * Returns null if there is no override.
     */
    @Throws(IllegalAccessException::class)
    fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
        // Default for implementations that do not override this.
        return null
    }

    /**
     * Returns false if there is no override.
     */
    fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean {
        // Default for implementations that do not override this.
        return false
    }

    fun matchesSocket(sslSocket: SSLSocket): Boolean

    /**
     * Says whether this adapter can be used here.
     */
    fun isSupported():Boolean

}
