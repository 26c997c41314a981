package com.welderex.request.api

import android.content.Context
import com.welderex.framework.base.AppBaseApplication
import okhttp3.Dns
import welderex.hub.IpPriorityDao
import welderex.hub.PrefDelegate
import java.net.InetAddress

/**
 * The app's DNS: a host "api.domain" resolves to the addresses that the IP priority table ranks
 * for its api and domain, best first, and through the system's DNS when the table has none.
 */
class WelderexRequestDns : Dns {

    override fun lookup(hostname: String): List<InetAddress> {
        val ips = IpPriorityDao.findIps(getApiByHost(hostname), hostname.substringAfter('.'), false)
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

    companion object {
        private val shared: WelderexRequestDns by lazy { WelderexRequestDns() }

        @JvmStatic
        fun getInstance(): WelderexRequestDns = shared

        @get:JvmName("instanceValue")
        val instance: WelderexRequestDns
            get() = shared
    }
}
