/*
 * Checks how IpPriorityDao ranks IPs per api and domain. findIps lists higher priorities first and
 * keeps IPv4 apart from IPv6. A local list only fills an empty set, while a remote list replaces
 * it, and updates bring a known IP back to default priority.
 */
package welderex.hub

import com.welderex.log.pojo.AppIpPriorityInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IpPriorityTest {

    /**
     * Every row shares api "api1" and domain "d.example", so all fall in one group.
     */
    private fun info(ip: String, priority: Int, ipv6: Int = 0) =
        AppIpPriorityInfo(api = "api1", domain = "d.example", ip = ip, isIpv6 = ipv6, priority = priority)

    /**
     * Reads the stored priority straight from table_framework_aus_0004; the row must exist.
     */
    private fun priorityOf(ip: String): Int =
        LogDbManager.getDatabase(false)!!.rawQuery(
            "select priority from table_framework_aus_0004 where ip=?", arrayOf(ip)
        ).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun ipsAreRankedAndALocalListOnlySeeds() {
        IpPriorityDao.clearIpPriorityData()
        // After clearing, an unknown group gives null rather than an empty list.
        assertNull(IpPriorityDao.findIps("api1", "d.example", false))
        IpPriorityDao.initIpPriorityData(
            listOf(info("10.0.0.1", IpPriorityDao.LOW_PRIORITY), info("10.0.0.2", IpPriorityDao.DEFAULT_PRIORITY),
                info("::1", IpPriorityDao.DEFAULT_PRIORITY, ipv6 = 1)), remote = false
        )
        assertEquals(listOf("10.0.0.2", "10.0.0.1"), IpPriorityDao.findIps("api1", "d.example", false))
        assertEquals(listOf("::1"), IpPriorityDao.findIps("api1", "d.example", true))

        // Rows already exist, so this local list is ignored; the same list sent as remote replaces
        // them all.
        IpPriorityDao.initIpPriorityData(listOf(info("10.0.0.9", IpPriorityDao.MEDIUM_PRIORITY)), remote = false)
        assertEquals(listOf("10.0.0.2", "10.0.0.1"), IpPriorityDao.findIps("api1", "d.example", false))
        IpPriorityDao.initIpPriorityData(listOf(info("10.0.0.9", IpPriorityDao.MEDIUM_PRIORITY)), remote = true)
        assertEquals(listOf("10.0.0.9"), IpPriorityDao.findIps("api1", "d.example", false))
    }

    @Test
    fun updatesRaiseAKnownIpBackToTheTop() {
        IpPriorityDao.initIpPriorityData(listOf(info("10.0.0.1", IpPriorityDao.LOW_PRIORITY)), remote = true)
        IpPriorityDao.updateIpPriorityData("api1", "d.example", "10.0.0.1", false, "", false)
        assertEquals(IpPriorityDao.DEFAULT_PRIORITY, priorityOf("10.0.0.1"))

        IpPriorityDao.initIpPriorityData(listOf(info("10.0.0.1", IpPriorityDao.LOW_PRIORITY)), remote = true)
        // A speed-test result marked local also puts the IP back at default priority.
        IpPriorityDao.updateSpeedTestResults(listOf(info("10.0.0.1", 0).also { it.isLocal = true }), "1.2.3.4")
        assertEquals(IpPriorityDao.DEFAULT_PRIORITY, priorityOf("10.0.0.1"))
    }
}
