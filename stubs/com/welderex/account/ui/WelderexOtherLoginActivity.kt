/*
 * Stand-in for the account module's other-login screen, a screen of the maker's sign-in service
 * that is not in this code: an empty screen that the login flow can finish.
 */
package com.welderex.account.ui

import com.welderex.framework.base.AppBaseActivity

class WelderexOtherLoginActivity : AppBaseActivity()
