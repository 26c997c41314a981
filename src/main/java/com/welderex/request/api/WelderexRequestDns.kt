package com.welderex.request.api

import android.content.Context
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.network.pojo.AppDnsDataBean
import com.welderex.log.pojo.AppIpPriorityInfo
import okhttp3.Dns
import welderex.hub.DnsVerCdataBuilder
import welderex.hub.IpPriorityDao
import welderex.hub.PrefDelegate
import java.net.InetAddress

/**
 * The app's DNS: a host "api.domain" resolves to the addresses that the IP priority table ranks
 * for its api and domain, best first, and through the system's DNS when the table has none.
 */
class WelderexRequestDns : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        // The domain is all after the first dot: "passport.example.com" looks up api "passport" in
        // "example.com". A host without a dot passes itself as both.
        val ips = IpPriorityDao.findIps(getApiByHost(hostname), hostname.substringAfter('.'), false)
        // Given IP text, getByName parses it without a DNS query.
        return if (ips.isNullOrEmpty()) Dns.SYSTEM.lookup(hostname) else ips.map { InetAddress.getByName(it) }
    }

    /** The api that a host serves: its first label, "passport" of "passport.example.com". */
    fun getApiByHost(host: String): String = host.substringBefore('.')

    fun getHostByApi(api: String): String? = IpPriorityDao.findHost(api)

    /** Keeps the address that the servers see this device under. */
    fun setPublicIp(ip: String) {
        PrefDelegate.setPublicIp2(AppBaseApplication.getContext(), ip)
    }

    /** The version of the IP priority data that this device holds. */
    fun getDnsDataVer(ctx: Context): String = PrefDelegate.getDdVer(ctx)

    /**
     * Seeds an empty table from the manifest's SERVER_ADDRESS ("ip" or "ip:port"): every server's
     * host, "<api>.primary-host.example", resolves to that address.
     */
    fun initLocalDnsData() {
        // Without SERVER_ADDRESS in the manifest, the table is left as it is.
        val address = WelderexAppEnvApi.getMetaValueData("SERVER_ADDRESS") ?: return
        val ip = address.substringBefore(':')
        IpPriorityDao.initIpPriorityData(serverApis.map {
            AppIpPriorityInfo(it, "primary-host.example", "primary-host.example" + address.removePrefix(ip), ip, priority = IpPriorityDao.DEFAULT_PRIORITY)
        }, remote = false)
    }

    /** Asks the log server for IP data newer than this device's: its answer replaces the table, and its version is kept. */
    fun updateDnsData() {
        val bean = WelderexAppRequestApi.jsonBeanRequest<AppDnsDataBean>("log.", "dns.php?", DnsVerCdataBuilder)
        // Any state but 1, or no data, leaves both the table and the stored version as they were.
        if (bean.state != 1 || bean.data == null) return
        IpPriorityDao.initIpPriorityData(bean.data, remote = true)
        // Saved only after the table is replaced, so the version never runs ahead of the data.
        PrefDelegate.setDdVer(AppBaseApplication.getContext(), bean.ver ?: "")
    }

    companion object {
        /**
         * Built once, on first use; lazy's default mode locks, so racing threads still get one
         * instance.
         */
        private val shared: WelderexRequestDns by lazy { WelderexRequestDns() }

        /** The servers' apis: the domains that ApiUrlBuilder.buildHostUrl names, and the survey page's. */
        private val serverApis = listOf(
            "svideo", "about", "audio", "grant", "pkgdl", "passport", "suimg", "dl", "uc", "asr", "cdn", "cms",
            "img", "log", "pay", "ccms", "hduc", "link", "mall", "simg", "coupon", "devices", "datacenter", "saudio", "survey"
        )

        @JvmStatic
        fun getInstance(): WelderexRequestDns = shared

        /**
         * Renamed for Java, since its getter would otherwise be getInstance() and clash with the
         * function above.
         */
        @get:JvmName("instanceValue")
        val instance: WelderexRequestDns
            get() = shared
    }
}
