package welderex.hub

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

/**
 * A delegating SocketAdapter that provides lazy initialization of actual SocketAdapter.
 *
 * For actual initialization, we need to provide a class that implements [SocketAdapterFactory], which
 * checks for applicability and creates SocketAdapter for given socket.
 */
internal class DelegatingSocketAdapter(private val socketAdapterFactory: SocketAdapterFactory) : SocketAdapter {

  /**
   * Delegate SocketAdapter that is lazily initialized.
   */
  private var delegate: SocketAdapter? = null

  /**
   * Synchronized so concurrent callers create at most one delegate. While the factory rejects the
   * socket, the field stays null and the check is retried on the next call. Once created, the
   * delegate is reused for every later socket without matching again.
   */
  @Synchronized private fun getDelegate(sslSocket: SSLSocket): SocketAdapter? {
    if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
      delegate = socketAdapterFactory.createAdapter(sslSocket)
    }
    return delegate
  }

  /**
   * Asks the factory directly, so checking applicability never creates the delegate.
   */
  override fun matchesSocket(sslSocket: SSLSocket): Boolean {
    return socketAdapterFactory.matchesSocket(sslSocket)
  }

  override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
    getDelegate(sslSocket)?.configureTls(sslSocket, hostname, protocols)
  }

  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    return getDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
  }

  /**
   * No delegate is involved here; the interface's default behaviour is used.
   */
  override fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? {
    return super.trustManager(sslSocketFactory)
  }

  /**
   * Always true, because support is decided per socket through matchesSocket.
   */
  override fun isSupported(): Boolean = true

  /**
   * Interface that provides methods that let [DelegatingSocketAdapter] check whether the provided [SSLSocket] can be adapted,
   * and create corresponding [SocketAdapter].
   */
  interface SocketAdapterFactory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    fun createAdapter(sslSocket: SSLSocket): SocketAdapter
  }
}
