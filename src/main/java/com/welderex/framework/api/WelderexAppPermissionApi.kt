package com.welderex.framework.api

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.welderex.framework.base.AppBaseApplication

/**
 * The framework's permission facade.
 */
object WelderexAppPermissionApi {
    fun isPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(AppBaseApplication.getContext(), permission) ==
                PackageManager.PERMISSION_GRANTED
}
