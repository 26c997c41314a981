package welderex.hub

import android.content.Context
import com.welderex.framework.base.AppBaseApplication

/** The app's configuration: its resources, through the running application. */
object WelderexAppConfig {
    /**
     * The application, never an activity, so it can be held for as long as the process lives.
     */
    fun getInstance(): Context = AppBaseApplication.getApp()
}
