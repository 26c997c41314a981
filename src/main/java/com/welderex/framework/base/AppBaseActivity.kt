package com.welderex.framework.base

import android.app.ProgressDialog
import androidx.annotation.StringRes

/**
 * The base of the app's screens.
 */
open class AppBaseActivity : AppDispatcherActivity() {

    /** How a screen draws the system bars. */
    enum class ThemeStyle { STYLE_COMPOSE, STYLE_LIGHT_THEME }

    private var loadingDialog: ProgressDialog? = null

    /** Shows the loading panel with the message [msgRes]; [cancelable]: the user may close it. */
    fun showLoading(@StringRes msgRes: Int, cancelable: Boolean) = showLoadingMessage(getString(msgRes), cancelable)

    fun showLoadingMessage(message: String, cancelable: Boolean) {
        if (isFinishing || isDestroyed) return
        val dialog = loadingDialog ?: ProgressDialog(this).also { loadingDialog = it }
        dialog.setMessage(message)
        dialog.setCancelable(cancelable)
        dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }
}
