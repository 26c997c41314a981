/*
 * Checks and masks user-entered account fields: the mask functions rewrite emails and digit
 * strings for display, and the check functions validate form input for an AppBaseActivity. Every
 * check function returns false when the activity is null. checkEmail, checkPassword, checkNotEmpty
 * and checkAccount also return false silently for a null or empty value, while the other checks
 * show an empty-value snackbar instead. Each later failure shows one snackbar on the activity's
 * window and stops at the first rule that fails. The pattern helpers compile their regex on every
 * call, and the three String extensions log any exception under the class-name tag and answer
 * false.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.log.api.WelderexLogApi
import java.util.regex.Pattern

@Suppress("unused")
class InputValidator {

    companion object {
        /**
         * Computed on first use and shared by the exception logs written from the String
         * extensions below.
         */
        private val tag by lazy { InputValidator::class.java.simpleName }

        /**
         * 邮箱 => 前三位 + **** + 后三位
         */
        fun maskSensitive(value: String?): String? {
            // Null or empty input comes back as is, and so does any value the email pattern
            // rejects, such as one with an uppercase domain.
            return if (value.isNullOrEmpty()) {
                value
            } else if (value.isEmail()) {
                if (value.length >= 8) {
                    value.substring(0, 3) + "****" + value.substring(value.length - 3, value.length)
                } else {
                    value.substring(0, value.indexOf("@")) + "****" + value.substring(value.indexOf("@"))
                }
            } else {
                value
            }
        }

        /**
         * 纯数字 => 132****4567
         */
        fun maskPhone(value: String?): String? {
            return if (value.isNullOrEmpty()) {
                value
            } else if (value.isDigitsOnly()) {
                // "13212344567" becomes "132****4567"; a digit string shorter than 7 keeps at most
                // its first three digits before the mask. An all-digit value never reaches the
                // email branch.
                value.take(3) + "****" + value.drop(7)
            } else {
                value
            }
        }

        fun maskAny(value: String?): String? {
            if (value.isNullOrEmpty()) {
                return value
            }

            // The digit test runs before the email test, but a digit-only string has no @, so the
            // order never changes which branch an input takes.
            return if (value.isDigitsOnly()) {
                value.take(3) + "****" + value.drop(7)
            } else if (value.isEmail()) {
                if (value.length >= 8) {
                    value.substring(0, 3) + "****" + value.substring(value.length - 3, value.length)
                } else {
                    value.substring(0, value.indexOf("@")) + "****" + value.substring(value.indexOf("@"))
                }
            } else {
                value
            }
        }

        fun String.isEmail(): Boolean {
            return try {
                Pattern.compile("^([^@\\s]+)@((?:[-a-z0-9]+\\.)+[a-z]{2,})$")
                    .matcher(this@isEmail)
                    .matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        fun isNumeric(value: String?): Boolean {
            return if (value == null) {
                false
            } else {
                // Matches any run of digits and hyphens in any position, including the empty
                // string, so 123, -5 and 1-2 all count as numeric.
                val pattern: Pattern = Pattern.compile("[-0-9]*")
                pattern.matcher(value).matches()
            }
        }

        //是否为大小写字母数字
        fun String.isAlphanumeric(): Boolean {
            return try {
                // The * quantifier lets the empty string pass; checkPassword and
                // checkPasswordConfirm rule out empty input before they call this.
                Pattern.compile("^[0-9a-zA-Z]*$").matcher(this@isAlphanumeric).matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        //是否为纯数字
        fun String.isDigitsOnly(): Boolean {
            return try {
                // Also true for the empty string; maskPhone, maskAny and checkPhone screen out
                // empty values before they call this.
                Pattern.compile("^[0-9]*$").matcher(this@isDigitsOnly).matches()
            } catch (e: Exception) {
                WelderexLogApi.exception(tag, e)
                false
            }
        }

        /**
         * 检验邮箱是否合法
         */
        fun checkEmail(activity: AppBaseActivity?, email: String?): Boolean {
            if (activity == null || email.isNullOrEmpty()) {
                return false
            }

            if (email.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.email_empty)
                return false
            }

            if (!email.isEmail()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.email_invalid)
                return false
            }

            return true
        }

        /**
         * 检验密码是否合法，长度在6到20之间且为数字或字母
         */
        fun checkPassword(activity: AppBaseActivity?, password: String?, needPwdRule: Boolean): Boolean {
            if (activity == null || password.isNullOrEmpty()) {
                return false
            }

            if (password.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.password_empty)
                return false
            }

            // With needPwdRule false, any non-blank password passes, whatever its length or
            // characters.
            if (needPwdRule) {
                // && binds tighter than ||, and the password is already non-empty here, so this
                // reduces to a length outside 6..20: 5 characters fail, 6 and 20 pass, 21 fail.
                if (password.isNotEmpty() && password.length < 6 || password.length > 20) {
                    WelderexAppUiApi.showSnackbar(activity.window, R.string.password_invalid)
                    return false
                }

                if (!password.isAlphanumeric()) {
                    WelderexAppUiApi.showSnackbar(activity.window, R.string.password_invalid)
                    return false
                }
            }

            return true
        }

        /**
         * 检验字符串是否不为空
         */
        fun checkNotEmpty(activity: AppBaseActivity?, value: String?, isAddress: Boolean): Boolean {
            if (activity == null || value.isNullOrEmpty()) {
                return false
            }

            if (value.trim().isEmpty()) {
                // isAddress only picks which message is shown; the result is false either way.
                WelderexAppUiApi.showSnackbar(activity.window, if (isAddress) R.string.address_empty else R.string.input_empty)
                return false
            }

            return true
        }

        /**
         * 检验手机号是否合法，为纯数字且长度为11
         */
        fun checkPhone(activity: AppBaseActivity?, phone: String?): Boolean {
            if (activity == null) {
                return false
            }

            if (phone.isNullOrEmpty() || phone.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.phone_empty)
                return false
            }

            // The length is checked on the untrimmed value, so exactly eleven digits pass, e.g.
            // 13212344567, while 1321234456 or a value containing a space shows phone_invalid.
            if (!phone.isDigitsOnly() || phone.length != 11) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.phone_invalid)
                return false
            }

            return true
        }

        /**
         * 检验两个密码要合法，且长度在6到20之间且为数字或字母，对比确认密码
         */
        fun checkPasswordConfirm(activity: AppBaseActivity?, password: String, confirmPassword: String): Boolean {
            // Both strings are non-null here, so an empty password is caught by the blank check
            // below and shows new_password_empty.
            if (activity == null) {
                return false
            }

            if (password.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.new_password_empty)
                return false
            }

            // After the blank check the password is non-empty, so only the 6..20 length bound
            // applies, as in checkPassword.
            if (password.isNotEmpty() && password.length < 6 || password.length > 20) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.password_invalid)
                return false
            }

            if (!password.isAlphanumeric()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.password_invalid)
                return false
            }

            // The confirmation is checked only after the password itself passes, so a short
            // password with an empty confirmation reports password_invalid first.
            if (confirmPassword.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.confirm_password_empty)
                return false
            }

            // Compared exactly, without trimming, so a trailing space in only one of the two
            // strings gives password_mismatch.
            if (password != confirmPassword) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.password_mismatch)
                return false
            }

            return true
        }

        /**
         * 检验账号是否合法，不能全部是数字、包含@符号，字节长度在2到12之间
         */
        fun checkAccount(activity: AppBaseActivity?, account: String?): Boolean {
            if (activity == null || account.isNullOrEmpty()) {
                return false
            }

            if (account.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.account_empty)
                return false
            }

            // Rejects values made only of digits and hyphens, e.g. 2024 or 12-34; a single letter
            // anywhere lets the account pass this step.
            if (isNumeric(account)) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.account_all_digits)
                return false
            }

            if (account.contains("@")) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.account_contains_at)
                return false
            }

            // toByteArray encodes as UTF-8, so the 2..12 limit counts bytes, not characters. For
            // example, ab (2 bytes) passes and a single ASCII character fails. Each Chinese
            // character takes 3 bytes, so four of them (12 bytes) pass and five (15 bytes) fail.
            if (account.toByteArray().size !in 2..12) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.account_length_invalid)
                return false
            }

            return true
        }

        /**
         * 检验验证码是否合法，为纯数字且长度为6或4
         */
        fun checkVerifyCode(activity: AppBaseActivity?, verifyCode: String?): Boolean {
            if (activity == null) {
                return false
            }

            //校验验证码
            if (verifyCode.isNullOrEmpty() || verifyCode.trim().isEmpty()) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.verify_code_empty)
                return false
            }

            // isNumeric also accepts hyphens, so this needs four or six characters that are digits
            // or hyphens: 1234 and 123456 pass, while 12345 shows verify_code_invalid.
            if (!isNumeric(verifyCode) || (verifyCode.length != 6 && verifyCode.length != 4)) {
                WelderexAppUiApi.showSnackbar(activity.window, R.string.verify_code_invalid)
                return false
            }
            return true
        }
    }
}
