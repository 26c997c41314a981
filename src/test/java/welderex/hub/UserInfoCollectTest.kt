/*
 * Tests the flow of UserInfoCollectViewModel: choosing a role, then a child age, then a grade,
 * then uploading the tag. Options and the submit flag are LiveData values that appear only after
 * the main looper runs. A successful upload stores the role as the app's user type.
 */
package welderex.hub

import android.os.Looper
import com.welderex.framework.api.WelderexAppEnvApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserInfoCollectTest {
    private val model = UserInfoCollectViewModel()

    /**
     * Drains the main looper so posted LiveData updates are visible.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aParentGivesTheChildsAgeAndGradeAndTheTagIsKept() {
        model.selectRole("学生家长")
        idle()
        // The role chosen here asks for a child's age and offers four age options.
        assertEquals(4, model.childAgeOptions.value!!.size)
        model.selectChildAge("初中")
        idle()
        assertEquals(listOf("一年级", "二年级", "三年级"), model.gradeOptions.value)
        // Age alone is not enough; submitting waits for a grade.
        assertFalse(model.canSubmit.value!!)
        model.selectGrade("二年级")
        var done = false
        model.uploadUserTag { done = true }
        idle()
        assertTrue(model.canSubmit.value!!)
        assertTrue(done)
        // The chosen role is stored as the app's user type.
        assertEquals("学生家长", WelderexAppEnvApi.getAppUserType())
    }

    @Test
    fun anotherRoleDropsTheAgeAndGradeGiven() {
        model.selectRole("学生家长")
        model.selectChildAge("小学")
        model.selectGrade("一年级")
        // Choosing another role clears the age and grade given for the first role and hides the
        // age options.
        model.selectRole("上班族")
        idle()
        assertNull(model.userTag.second)
        assertNull(model.userTag.third)
        assertNull(model.childAgeOptions.value)
        assertFalse(model.canSubmit.value!!)
    }
}
