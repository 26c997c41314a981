/*
 * Checks SchoolUtils' year list, grade names, school and area lookups and the school finder
 * dialog. The lookups run against a dynamic proxy of LexiconDict that answers only searchByKey2,
 * from a fixed map, and returns null for every other method. The finder test idles the main looper
 * so that the dialog is shown before it is read and again after the button click.
 */
package welderex.hub

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppDispatcherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SchoolUtilsTest {

    /**
     * Values hold tab-separated lists, so "C1\tC2" yields two cities; a key missing from the map
     * gives null.
     */
    private fun dict(entries: Map<String, String>) = Proxy.newProxyInstance(
        LexiconDict::class.java.classLoader, arrayOf(LexiconDict::class.java)
    ) { _, method, args -> if (method.name == "searchByKey2") entries[args[0]] else null } as LexiconDict

    @Test
    fun yearsRunToTheServersYearAndGradesAreNamed() {
        WelderexAppEnvApi.servertime = 1_622_548_800_000L // June 2021
        val years = SchoolUtils.getYearList()!!
        // 72 years ending in 2021 means the list starts at 1950.
        assertEquals(72, years.size)
        assertEquals("2021", years.last())
        assertEquals("Grade 3", SchoolUtils.getGradeName("2"))
        // Grades beyond the named range map to University, and non-numeric input gives null.
        assertEquals("University", SchoolUtils.getGradeName("99"))
        assertNull(SchoolUtils.getGradeName("x"))
    }

    @Test
    fun schoolsAndAreasAreLookedUpByTheirKeys() {
        // Keys follow the patterns the lookups build: a_<area>_ for schools, p for provinces,
        // p_<province> for cities and c_<city> for districts.
        val lexicon = dict(mapOf("a_Xi_" to "S1\tS2", "p" to "P1", "p_P1" to "C1\tC2", "c_C1" to "D1"))
        assertEquals(listOf("S1", "S2"), SchoolUtils.getSchoolList(lexicon, "Xi", null))
        assertNull(SchoolUtils.getSchoolList(lexicon, null, ""))
        var told = false
        SchoolUtils.parseExtraUserData(lexicon) { provinces, cities, districts ->
            told = true
            assertEquals(listOf("P1"), provinces)
            assertEquals(listOf(listOf("C1", "C2")), cities)
            // C2 has no c_C2 entry, so its district list holds a single empty string.
            assertEquals(listOf(listOf(listOf("D1"), listOf(""))), districts)
        }
        assertTrue(told)
    }

    @Test
    fun theSchoolFinderHandsTheTypedSchoolToItsOpener() {
        val activity = Robolectric.buildActivity(AppDispatcherActivity::class.java).setup().get()
        var found: String? = null
        SchoolUtils.showSchoolFinder(activity, "P1", "C1")!!.onSchoolFound = { found = it }
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText("Xi School")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Xi School", found)
    }
}
