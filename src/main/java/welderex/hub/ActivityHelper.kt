package welderex.hub

import com.welderex.framework.base.AppDispatcherActivity

/**
 * Closing a screen: the app's start screen takes the place of the last one.
 */
object ActivityHelper {
    /** Closes [activity]; when it is the last screen of its task, the app's start screen opens first. */
    fun closeActivityOrHome(activity: AppDispatcherActivity) {
        if (activity.isTaskRoot) {
            // Opened before finish; a package with no launch screen just finishes.
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let { activity.startActivity(it) }
        }
        activity.finish()
    }
}
