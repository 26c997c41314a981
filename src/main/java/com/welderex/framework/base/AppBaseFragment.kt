/*
 * Hands the answer to a permission request to one of two callbacks. The deprecated result callback
 * passes the grant codes to PermissionCallbacks, which runs "granted" only when the list is not
 * empty and every code is granted.
 */
package com.welderex.framework.base

import androidx.fragment.app.Fragment

/**
 * The base of the app's fragments: calls back with the answer to its permission request.
 */
open class AppBaseFragment : Fragment() {
    private val permissionCallbacks = PermissionCallbacks()

    fun setPermissionGrantedCallBack(callBack: () -> Unit) {
        permissionCallbacks.granted = callBack
    }

    fun setPermissionDeniedCallBack(callBack: (() -> Unit)?) {
        permissionCallbacks.denied = callBack
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked, so the answer to any request made through this fragment
        // reaches the callbacks.
        permissionCallbacks.deliver(grantResults)
    }
}
