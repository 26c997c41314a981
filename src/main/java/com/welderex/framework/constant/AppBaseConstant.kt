package com.welderex.framework.constant

import com.welderex.framework.base.AppBaseApplication

/**
 * The framework's broadcast actions.
 */
object AppBaseConstant {
    /** Sent when the user logs in or out; the extra "user_is_login" tells which. */
    fun getLoginStateAction(): String = AppBaseApplication.getContext().packageName + ".action.LOGIN_STATE"
}
