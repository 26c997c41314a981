/*
 * Checks InputValidator: each check given bad input returns false and shows a toast with its
 * message. rejects asserts both, then clears the toast record, so the final null shows the
 * accepted "1234" raised no toast.
 */
package welderex.hub

import com.welderex.framework.base.AppBaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InputValidatorTest {

    /**
     * A fresh activity, set up through its lifecycle, supplies the context the toasts need.
     */
    private val activity = Robolectric.buildActivity(AppBaseActivity::class.java).setup().get()

    private fun rejects(message: String, check: () -> Boolean) {
        assertFalse(check())
        assertEquals(message, ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
    }

    @Test
    fun eachCheckTellsWhatIsWrong() {
        rejects("Please enter a valid email address") { InputValidator.checkEmail(activity, "a@b") }
        assertTrue(InputValidator.checkEmail(activity, "a@b.cn"))
        // Ten digits fail and eleven pass.
        rejects("Please enter a valid 11-digit phone number") { InputValidator.checkPhone(activity, "1381234567") }
        assertTrue(InputValidator.checkPhone(activity, "13812345678"))
        // "ab1" fails on length; "abc12!" has 6 characters but holds "!", which is neither a
        // letter nor a digit.
        rejects("The password must be 6 to 20 letters or digits") { InputValidator.checkPassword(activity, "ab1", true) }
        rejects("The password must be 6 to 20 letters or digits") { InputValidator.checkPassword(activity, "abc12!", true) }
        assertTrue(InputValidator.checkPassword(activity, "abc123", true))
        rejects("The two passwords differ") { InputValidator.checkPasswordConfirm(activity, "abc123", "abc124") }
        rejects("A user name can't be digits only") { InputValidator.checkAccount(activity, "12345") }
        rejects("A user name can't contain \"@\"") { InputValidator.checkAccount(activity, "ab@c") }
        assertTrue(InputValidator.checkAccount(activity, "wang"))
        // Five digits fail, since only 4 or 6 are taken.
        rejects("The verification code is 4 or 6 digits") { InputValidator.checkVerifyCode(activity, "12345") }
        assertTrue(InputValidator.checkVerifyCode(activity, "1234"))
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
