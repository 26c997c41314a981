/*
 * Stand-in for the maker's user-policy module (its agreement and feedback pages), which is not in
 * this code: the agreement is a plain dialog (agree / disagree), and there is no feedback page to
 * open.
 */
package com.welderex.policy.api

import android.app.Activity
import android.app.AlertDialog
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import com.welderex.framework.api.WelderexAppEnvApi

class WelderexUserPolicyApi {
    companion object {
        fun showFeedbackPage(activity: Activity, extra: Any?) {
        }

        /** Asks the user to agree to the terms: agreeing records it and runs [onAgreed]; disagreeing leaves the app's requests off. */
        fun showAgreementDialog(activity: Activity, onAgreed: () -> Unit) {
            AlertDialog.Builder(activity).setMessage(R.string.login_check_tip).setCancelable(false)
                .setPositiveButton(R.string.agree) { _, _ -> WelderexAppEnvApi.agreeWelderexProtocol(); onAgreed() }
                .setNegativeButton(R.string.disagree, null)
                .show()
        }
    }
}
