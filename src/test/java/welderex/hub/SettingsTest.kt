/*
 * Checks that preference-backed property delegates store and read values under the same key and
 * file. Writes through a FrameworkPrefDelegate property must be visible in the shared preferences,
 * writes through its companion must be visible in the property, and two PrefDelegate instances for
 * key "n" must share one stored value.
 */
package welderex.hub

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun delegatesWriteAndReadTheSameKeyAndFile() {
        var sid: String by FrameworkPrefDelegate("0045", "")
        sid = "s-1"
        assertEquals("s-1", FrameworkPrefDelegate.getPreferences().getString("0045", null))
        FrameworkPrefDelegate.putValue("0045", "s-2")
        assertEquals("s-2", sid)

        var count: Int by PrefDelegate(RuntimeEnvironment.getApplication(), "n", 0)
        count = 3
        // A second delegate with the same key and default reads the 3 stored above rather than its
        // default of 0, so the value lives in the preferences and not in the delegate.
        val again: Int by PrefDelegate(RuntimeEnvironment.getApplication(), "n", 0)
        assertEquals(3, again)
    }
}
