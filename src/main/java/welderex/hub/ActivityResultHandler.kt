/*
 * Forwards each activity result unchanged to the hub's onActivityResult, whether called directly
 * through handle or used as a three-argument function.
 */
package welderex.hub

import android.content.Intent

/**
 * 活动结果回调。
 */
// region Activity 结果回调
internal class ActivityResultHandler(
  private val hub: PurchaseHub,
) : (Int, Int, Intent?) -> Unit {

  fun handle(requestCode: Int, resultCode: Int, data: Intent?) {
    hub.onActivityResult(requestCode, resultCode, data)
  }

  override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {
    handle(requestCode, resultCode, data)
  }
}
// endregion
