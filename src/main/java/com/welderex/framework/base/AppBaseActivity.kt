package com.welderex.framework.base

import android.app.ProgressDialog
import androidx.annotation.StringRes
import welderex.hub.AppProductHelper
import welderex.hub.PreferenceProperty

/**
 * The base of the app's screens.
 */
open class AppBaseActivity : AppDispatcherActivity() {

    /** How a screen draws the system bars. */
    enum class ThemeStyle { STYLE_COMPOSE, STYLE_LIGHT_THEME }

    private var loadingDialog: ProgressDialog? = null

    /** Whether the screen is in front of the user: true while it is resumed. */
    var isFront = false
        private set

    /** Each time a screen comes to the front is a visit ("081"); the rate prompt comes when its rules allow. */
    override fun onResume() {
        super.onResume()
        isFront = true
        // visitTime is delegated, so the += reads the stored count and writes the new one back
        // through PreferenceProperty.
        var visitTime by PreferenceProperty(PreferenceProperty.CODE_081, 0)
        visitTime += 1
        AppProductHelper.showMarketDialog(false, this)
    }

    override fun onPause() {
        isFront = false
        super.onPause()
    }

    /** Shows the loading panel with the message [msgRes]; [cancelable]: the user may close it. */
    fun showLoading(@StringRes msgRes: Int, cancelable: Boolean) = showLoadingMessage(getString(msgRes), cancelable)

    fun showLoadingMessage(message: String, cancelable: Boolean) {
        // A dialog cannot be shown over a finishing or destroyed activity, so the call does
        // nothing then.
        if (isFinishing || isDestroyed) return
        // One dialog per screen, made on first need: a second call changes the shown panel's
        // message instead of stacking another.
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
