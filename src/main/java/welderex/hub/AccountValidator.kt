package welderex.hub

import welderex.hub.InputValidator.Companion.isDigitsOnly
import welderex.hub.InputValidator.Companion.isEmail

/**
 * The account rules of [InputValidator] for callers that only ask yes or no.
 */
object AccountValidator {
    /**
     * Static for Java callers; isPhone takes digits only, so "13800000000" passes and "138 0000
     * 0000" fails.
     */
    @JvmStatic
    fun isEmail(value: String): Boolean = value.isEmail()

    /** A phone number: exactly 11 digits, as [InputValidator.checkPhone] wants it. */
    @JvmStatic
    fun isPhone(value: String): Boolean = value.isDigitsOnly() && value.length == 11
}
