/*
 * Starts the Huawei ads helper's identifier fetch; its result isn't used here.
 */
package welderex.hub

import com.welderex.plugin.zhy.huaweiads.HuaweiAdsRequestHelper

/**
 * 华为标识符获取。
 */
internal object HuaweiIdentifierFetcher : () -> Unit {
  override fun invoke() {
    HuaweiAdsRequestHelper.getIdentifier()
  }
}
