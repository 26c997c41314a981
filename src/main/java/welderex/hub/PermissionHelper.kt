/*
 * Wraps Android runtime-permission requests and notification-settings navigation in static
 * helpers. Each request method first checks grant status. If everything is already granted, it
 * runs the grant callback at once. Otherwise it stores both callbacks on the activity, fragment or
 * dialog fragment through its setters, records the request code on the hosting
 * AppDispatcherActivity, and then asks the system. The notification helpers check the app-level
 * notification switch, open the matching settings screen, and fall back to the app details screen
 * if that fails.
 */
package welderex.hub

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppBaseDialogFragment
import com.welderex.framework.base.AppBaseFragment
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi

/**
 * Helpers for runtime permission requests and notification settings.
 */
class PermissionHelper {
    companion object {

        /**
         * Used only as the log tag when opening a settings screen fails.
         */
        private val tag: String by lazy { PermissionHelper::class.java.simpleName }

        /*check Permission availability*/
        fun hasPermission(permission: String): Boolean {
            // Checks against the application context, not the caller's, so the answer is the same
            // whichever screen asks.
            return ContextCompat.checkSelfPermission(
                AppBaseApplication.getContext(),
                permission
            ) ==
                    PackageManager.PERMISSION_GRANTED
        }

        /*check multiple Permission availability*/
        fun hasAllPermissions(permissions: Array<String>): Boolean {
            // Stops at the first permission that is not granted. An empty array returns true, so
            // the request methods would run the grant callback without prompting.
            permissions.forEach { permission: String ->
                if (!hasPermission(permission))
                    return false
            }
            return true
        }

        fun requestPermissionForActivity(
            context: AppDispatcherActivity,
            permission: String,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)?=null
        ) {
            // When the permission is already granted, the grant callback runs synchronously on the
            // caller's thread. No callbacks are stored and the denied callback never runs.
            if (hasPermission(permission)){
                permissionGrantCallBack.invoke()
                return}
            // Callbacks and lastPermissionRequest are set before requestPermissions, so they are
            // already in place on the activity when the request is issued.
            context.apply {
                setPermissionGrantedCallBack(permissionGrantCallBack)
                setPermissionDeniedCallBack(permissionDeniedCallBack)
                lastPermissionRequest = requestCode
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(permission),
                    requestCode
                )
            }
        }

        /**
         * The prompt is skipped only if every permission is granted. Otherwise the whole array is
         * requested again, including permissions that are already granted.
         */
        fun requestPermissionsForActivity(
            context: AppDispatcherActivity,
            permissions: Array<String>,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)?=null
        ) {
            if (hasAllPermissions(permissions)){
                permissionGrantCallBack.invoke()
                return}
            context.apply {
                setPermissionGrantedCallBack(permissionGrantCallBack)
                setPermissionDeniedCallBack(permissionDeniedCallBack)
                lastPermissionRequest = requestCode
                ActivityCompat.requestPermissions(this, permissions, requestCode)
            }
        }

        fun requestPermissionForFragment(
            baseFragment: AppBaseFragment,
            permission: String,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)?=null
        ) {
            if (hasPermission(permission)){
                permissionGrantCallBack.invoke()
                return
            }
            // The request code is recorded only when the host is an AppDispatcherActivity. The
            // is-check is false for a null activity, so a detached fragment skips this step but
            // still issues the request below.
            if (baseFragment.activity is AppDispatcherActivity) {
                (baseFragment.activity as AppDispatcherActivity).lastPermissionRequest =
                    requestCode
            }

            baseFragment.apply {
                setPermissionGrantedCallBack(permissionGrantCallBack)
                setPermissionDeniedCallBack(permissionDeniedCallBack)
                // This is the fragment's own requestPermissions, so the system delivers the result
                // to this fragment rather than directly to the activity.
                requestPermissions(
                    arrayOf(permission),
                    requestCode
                )
            }
        }

        fun requestPermissionsForFragment(
            baseFragment: AppBaseFragment,
            permissions: Array<String>,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)?=null
        ) {
            if (hasAllPermissions(permissions)){
                permissionGrantCallBack.invoke()
                return
            }
            if (baseFragment.activity is AppDispatcherActivity) {
                (baseFragment.activity as AppDispatcherActivity).lastPermissionRequest =
                    requestCode
            }

            baseFragment.apply {
                setPermissionGrantedCallBack(permissionGrantCallBack)
                setPermissionDeniedCallBack(permissionDeniedCallBack)
                requestPermissions(permissions, requestCode)
            }
        }

        /**
         * Same flow as the fragment variant, but for AppBaseDialogFragment hosts.
         */
        fun requestPermissionForDialog(
            baseFragment: AppBaseDialogFragment,
            permission: String,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)?=null
        ) {
            if (hasPermission(permission)){
                permissionGrantCallBack.invoke()
                return
            }
            if (baseFragment.activity is AppDispatcherActivity) {
                (baseFragment.activity as AppDispatcherActivity).lastPermissionRequest =
                    requestCode
            }

            baseFragment.apply {
                setPermissionGrantedCallBack(permissionGrantCallBack)
                setPermissionDeniedCallBack(permissionDeniedCallBack)
                requestPermissions(
                    arrayOf(permission),
                    requestCode
                )
            }
        }

        fun requestPermissionsForDialog(
            baseFragment: AppBaseDialogFragment,
            permissions: Array<String>,
            requestCode: Int,
            permissionGrantCallBack: () -> Unit,
            permissionDeniedCallBack: (() -> Unit)?=null
        ) {
            if (hasAllPermissions(permissions)){
                permissionGrantCallBack.invoke()
                return
            }
            if (baseFragment.activity is AppDispatcherActivity) {
                (baseFragment.activity as AppDispatcherActivity).lastPermissionRequest =
                    requestCode
            }
            baseFragment.apply {
                setPermissionGrantedCallBack(permissionGrantCallBack)
                setPermissionDeniedCallBack(permissionDeniedCallBack)
                requestPermissions(permissions, requestCode)
            }
        }

        /**
         * Reflects only the app-wide notification switch; individual channels are not checked.
         */
        fun isNotificationEnabled(context: Context): Boolean {
            return NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

        /**
         * When notifications are off, this opens settings and never invokes the callback. Nothing
         * re-checks after the user returns, so the caller must call again.
         */
        fun ensureNotificationEnabled(
            activity: AppDispatcherActivity,
            permissionGrantCallBack: () -> Unit
        ) {
            if (isNotificationEnabled(activity)) {
                permissionGrantCallBack.invoke()
            } else
                openNotificationSettings(activity)
        }

        fun openNotificationSettings(context: Context) {
            try {
                // Below API 26 nothing is launched at all. The fallback lives only in the catch
                // block and is never reached on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val intent = Intent().apply {
                        action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        // NEW_TASK is required because the context may be a non-activity context,
                        // such as the application context.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        // The package name and uid are sent under both the Settings keys and the
                        // plain "app_package" and "app_uid" keys.
                        putExtra("app_package", context.packageName)
                        putExtra(Settings.EXTRA_CHANNEL_ID, context.applicationInfo.uid)
                        putExtra("app_uid", context.applicationInfo.uid)
                    }
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                // If starting the notification screen throws, for example when no activity handles
                // the action, the error is logged and the app details screen is tried instead. An
                // exception from that second attempt is also logged rather than thrown.
                WelderexLogApi.exception(tag, e)
                runCatching {
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    context.startActivity(intent)
                }.onFailure {
                    WelderexLogApi.exception(tag, it)
                }
            }
        }

        /**
         * Returns null and shows nothing for a null context. Otherwise it returns the shown dialog
         * so the caller can dismiss it. Only a positive button is set, so the user leaves any
         * other way by cancelling the dialog.
         */
        fun showNotificationDialog(context: Context?): AlertDialog? = context?.let {
            AlertDialog.Builder(it).apply {
                setTitle(AppResources.Messages.notificationOptionDialogTitle)
                setMessage(AppResources.Messages.notificationOptionDialogMessage)
                setPositiveButton(AppResources.Messages.notificationOptionDialogPositiveText) { _, _ ->
                    openAppSettings(it)
                }
            }.show()
        }

        /**
         * NEW_TASK allows a non-activity context, while NO_HISTORY and EXCLUDE_FROM_RECENTS keep
         * the settings screen out of the back stack and the recents list. Unlike
         * openNotificationSettings, there is no try/catch here, so a launch failure propagates out
         * of the dialog's click handler.
         */
        private fun openAppSettings(context: Context) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + context.packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            context.startActivity(intent)
        }

    }
}
