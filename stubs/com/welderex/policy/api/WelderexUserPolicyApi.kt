/*
 * Stand-in for the maker's user-policy module (its agreement and feedback pages), which is not in
 * this code: there is no feedback page to open.
 */
package com.welderex.policy.api

import android.app.Activity

class WelderexUserPolicyApi {
    companion object {
        fun showFeedbackPage(activity: Activity, extra: Any?) {
        }
    }
}
