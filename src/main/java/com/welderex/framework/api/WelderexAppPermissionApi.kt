package com.welderex.framework.api

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import welderex.hub.PermissionHelper

/**
 * The framework's permission facade.
 */
object WelderexAppPermissionApi {
    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(AppBaseApplication.getContext(), permission) ==
                PackageManager.PERMISSION_GRANTED

    /** Runs [onGranted] once [permission] is granted, asking the user for it if needed; [onDenied] when refused. */
    fun doSomethingWithCheckPermissionInActivity(
        activity: AppDispatcherActivity, permission: String, requestCode: Int,
        onGranted: () -> Unit, onDenied: (() -> Unit)? = null,
    ) = PermissionHelper.requestPermissionForActivity(activity, permission, requestCode, onGranted, onDenied)
}
