package welderex.hub

import android.content.Intent
import android.view.View
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.web.ui.WelderexWebActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The rate prompt that an app screen asks for each time it comes to the front. */
@RunWith(RobolectricTestRunner::class)
class RatePromptTest {

    @Test
    fun theRatePromptComesFromTheThirdVisitAtMostOnceADayAndTwiceInAll() {
        // A new install: no visit and no prompt yet (the preferences outlive a test in this JVM).
        listOf("079_0", "079_1", "081").forEach { PreferenceProperty.putValue(it, 0) }
        // This key holds a Long, so it is reset with 0L.
        PreferenceProperty.putValue("083", 0L)
        val screen = Robolectric.buildActivity(WelderexWebActivity::class.java, Intent("action.dict.web")).setup()
        // ShadowDialog keeps every dialog shown in the test, so the count is cumulative: prompts
        // are dialogs with sureBtn.
        val prompts = { ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.sureBtn) != null } }
        val visit = { screen.pause().resume(); prompts() }
        // The server's clock, as the app keeps it, moves on.
        val later = { time: Duration -> WelderexAppEnvApi.servertime += time.toMillis() }

        // The first visit is setup's resume. The prompt comes on the third.
        assertEquals(listOf(0, 0, 1), listOf(prompts(), visit(), visit()))
        // 23 h later is still within the day, so no new prompt. At 24 h the second one comes, and
        // after two there are no more, even three days on.
        later(Duration.ofHours(23))
        assertEquals(1, visit())
        later(Duration.ofHours(1))
        assertEquals(listOf(2, 2), listOf(visit(), visit()))
        later(Duration.ofDays(3))
        assertEquals(2, visit())
    }
}
