/*
 * A no-argument callback object that, each time it is invoked, calls
 * WelderexAppRequestApi.appDataSync.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppRequestApi

internal object AppDataSyncAction : Function0<Unit> {
  override fun invoke() {
    WelderexAppRequestApi.appDataSync()
  }
}
