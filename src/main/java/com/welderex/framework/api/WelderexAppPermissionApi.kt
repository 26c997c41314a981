package com.welderex.framework.api

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity

/**
 * The framework's permission facade.
 */
object WelderexAppPermissionApi {
    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(AppBaseApplication.getContext(), permission) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Runs [onGranted] at once when [permission] is granted; otherwise asks the user for it under
     * [requestCode], and the answer comes to [activity]'s onRequestPermissionsResult.
     */
    fun doSomethingWithCheckPermissionInActivity(
        activity: AppDispatcherActivity, permission: String, requestCode: Int,
        onGranted: () -> Unit, onDenied: (() -> Unit)? = null,
    ) {
        if (isPermissionGranted(permission)) onGranted() else ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }
}
