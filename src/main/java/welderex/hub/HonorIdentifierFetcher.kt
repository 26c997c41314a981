/*
 * Starts the Honor ads helper's identifier fetch; its result isn't used here.
 */
package welderex.hub

import com.welderex.plugin.honor.honorads.HonorAdsRequestHelper

/**
 * 荣耀标识符获取。
 */
internal object HonorIdentifierFetcher : () -> Unit {
  override fun invoke() {
    HonorAdsRequestHelper.getIdentifier()
  }
}
