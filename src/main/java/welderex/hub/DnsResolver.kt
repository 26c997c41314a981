/*
 * Resolves a hostname to all of its IP addresses through a one-method interface. SYSTEM is the
 * default resolver, backed by InetAddress.getAllByName.
 */
package welderex.hub

import java.net.InetAddress
import java.net.UnknownHostException
import kotlin.jvm.JvmField

/**
 * 主机名字符串解析为ip
 */
interface DnsResolver {
    @Throws(UnknownHostException::class)
    fun lookup(hostname: String): List<InetAddress>

    companion object DnsResolverCompanion {
        @JvmField
        val SYSTEM: DnsResolver = SystemDnsResolver()

        private class SystemDnsResolver : DnsResolver {
            override fun lookup(hostname: String): List<InetAddress> {
                return try {
                    val addresses = InetAddress.getAllByName(hostname)
                    addresses.toList()
                } catch (e: NullPointerException) {
                    val unknownHostException = UnknownHostException("Broken system behaviour for dns lookup of $hostname")
                    unknownHostException.initCause(e)
                    throw unknownHostException
                }
            }
        }
    }
}
