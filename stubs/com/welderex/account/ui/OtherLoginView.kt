/*
 * Stand-in for the account module's other-login view (QQ, WeChat, … buttons under a header), a
 * screen of the maker's sign-in service that is not in this code: it shows its empty header, and
 * offers no other login.
 */
package com.welderex.account.ui

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.LinearLayout
import welderex.hub.R

class OtherLoginView(
    isAutoFinish: Boolean,
    activity: Activity,
    shanyanToken: String?,
    operatorType: String?,
    intent: Intent?,
    result: () -> Boolean,
) : FrameLayout(activity) {
    init {
        addView(LinearLayout(activity).apply { id = R.id.ll_header }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
