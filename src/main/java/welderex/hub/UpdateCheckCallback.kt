/*
 * Receives Huawei app update check results. When an upgrade package is found and the activity
 * still exists, it shows the update dialog; the other callbacks only log or do nothing.
 */
package welderex.hub

import android.app.Activity
import android.content.Intent
import com.welderex.log.api.WelderexLogApi
import com.huawei.hms.jos.AppUpdateClient
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack
import java.lang.ref.WeakReference

/**
 * The activity is held weakly, so a pending check doesn't keep it alive. If the activity has been
 * collected, no dialog is shown.
 */
internal class UpdateCheckCallback(
  private val activityRef: WeakReference<Activity>,
  private val hub: PurchaseHub,
  private val client: AppUpdateClient,
) : CheckUpdateCallBack {
  override fun onMarketInstallInfo(intent: Intent?) {
  }

  override fun onMarketStoreError(errCode: Int) {
    WelderexLogApi.nLog("onPayServiceStart() appUpdateClient onMarketStoreError() errCode=$errCode")
  }

  override fun onUpdateInfo(info: Intent?) {
    try {
      // A null intent is ignored. Missing extras fall back to 0, null or false.
      if (info != null) {
        //获取更新状态码。
        val status = info.getIntExtra("status", 0)

        //获取错误码。
        val rtnCode = info.getIntExtra("failcause", 0)

        //获取错误描述信息。
        val rtnMessage = info.getStringExtra("failreason")

        //获取是否是强制更新。
        val isFocusUpdate = info.getBooleanExtra("compulsoryUpdateCancel", false)

        //获取检查到的安装包信息。
        val mUpdateInfo = info.getSerializableExtra("updatesdk_update_info")
        if (mUpdateInfo is ApkUpgradeInfo) {
          val mActResumed = activityRef.get()
          if (mActResumed != null) {
            // isFocusUpdate, read from the compulsoryUpdateCancel extra, is passed as the third
            // argument to showUpdateDialog.
            client.showUpdateDialog(mActResumed, mUpdateInfo, isFocusUpdate)
          }
        }
        WelderexLogApi.nLog("onPayServiceStart() appUpdateClient isFocusUpdate=${isFocusUpdate} status=${status} code=${rtnCode} message=${rtnMessage}")
      }
    } catch (e: Exception) {
      // Any exception while reading the extras or showing the dialog is logged and swallowed.
      WelderexLogApi.exception(hub.TAG, e)
    }
  }

  override fun onUpdateStoreError(rtnCode: Int) {
    WelderexLogApi.nLog("onPayServiceStart() appUpdateClient onUpdateStoreError() errCode=$rtnCode")
  }


}
