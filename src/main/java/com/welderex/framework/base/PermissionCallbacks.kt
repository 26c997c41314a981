package com.welderex.framework.base

import android.content.pm.PackageManager

/**
 * The callbacks that wait for the answer to a screen's permission request.
 */
class PermissionCallbacks {
    var granted: (() -> Unit)? = null
    var denied: (() -> Unit)? = null

    /** Granted when every permission was granted, else denied. */
    fun deliver(grantResults: IntArray) {
        // An empty result, as from an interrupted request, counts as denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            granted?.invoke()
        } else {
            denied?.invoke()
        }
    }
}
