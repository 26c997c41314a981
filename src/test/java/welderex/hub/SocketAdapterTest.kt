package welderex.hub

import okhttp3.Protocol
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

class SocketAdapterTest {

    @Test
    fun theDelegateIsMadeWhenTheFactoryFirstMatchesAndThenKept() {
        val socket = SSLContext.getDefault().socketFactory.createSocket() as SSLSocket
        val configured = mutableListOf<String?>()
        val inner = object : SocketAdapter {
            override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
                configured.add(hostname)
            }
            override fun getSelectedProtocol(sslSocket: SSLSocket): String? = "h2"
            override fun matchesSocket(sslSocket: SSLSocket): Boolean = true
            override fun isSupported(): Boolean = true
        }
        var matching = false
        var made = 0
        val adapter = DelegatingSocketAdapter(object : DelegatingSocketAdapter.SocketAdapterFactory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean = matching
            override fun createAdapter(sslSocket: SSLSocket): SocketAdapter = inner.also { made++ }
        })

        assertNull(adapter.getSelectedProtocol(socket))
        adapter.configureTls(socket, "a.example.test", listOf(Protocol.HTTP_1_1))
        matching = true
        assertEquals("h2", adapter.getSelectedProtocol(socket))
        matching = false
        adapter.configureTls(socket, "b.example.test", listOf(Protocol.HTTP_1_1))
        assertEquals(listOf("b.example.test"), configured)
        assertEquals(1, made)
        assertFalse(adapter.matchesSocket(socket))
    }
}
