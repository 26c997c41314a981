package com.welderex.framework.base

import android.content.pm.PackageManager
import androidx.fragment.app.DialogFragment

/**
 * The base of the app's dialogs: calls back with the answer to its permission request.
 */
open class AppBaseDialogFragment : DialogFragment() {
    private var permissionGrantedCallBack: (() -> Unit)? = null
    private var permissionDeniedCallBack: (() -> Unit)? = null

    fun setPermissionGrantedCallBack(callBack: () -> Unit) {
        permissionGrantedCallBack = callBack
    }

    fun setPermissionDeniedCallBack(callBack: (() -> Unit)?) {
        permissionDeniedCallBack = callBack
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            permissionGrantedCallBack?.invoke()
        } else {
            permissionDeniedCallBack?.invoke()
        }
    }
}
