package welderex.hub

import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.telleto.android.digitize.hdlg_ryhbsn1_12200.R
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.log.api.WelderexLogApi

/**
 *  应用市场工具类
 */
class MarketUtils {
    companion object {
        /**
         * 应用市场开关
         */
        fun isMarketEnabled(): Boolean {
            return false
        }

        /**
         * 应用市场限制
         */
        fun isRestricted(): Boolean {
            return false
        }

        fun openMarketForApp(context: Context?) {
            // A null context returns silently, with no toast, because there is nothing to start an
            // activity or read strings with.
            if (context == null) {
                return
            }
            try{
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
                // 华为应用市场
                if ("zhy" == DeviceIdentity.getMetaData("UMENG_CHANNEL")) {
                    // With the package set, a device without that store makes startActivity throw,
                    // so control reaches the catch branch and no other market is tried.
                    intent.`package` = "com.huawei.appmarket"
                }
                // NEW_TASK lets a non-Activity context, such as the application context, start the
                // store screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }catch (e: Exception) {
                // Every failure is logged and shown with the same message, whatever the exception
                // type.
                WelderexLogApi.nLog(context.getString(R.string.no_android_market))
                WelderexAppUiApi.showToast(R.string.no_android_market)
            }
        }

        /**
         * 跳转应用市场详情
         *
         * @param context 上下文信息
         * @param pkgName 应用包名，如果不传，则为该应用自身的包名
         */
        fun openMarketForPackage(context: Context?, pkgName :String?    ) {
            if (context == null) {
                return
            }
            try{
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + (pkgName?: context.packageName))
                )
                // 华为应用市场
                if ("zhy" == DeviceIdentity.getMetaData("UMENG_CHANNEL")) {
                    intent.`package` = "com.huawei.appmarket"
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }catch (e: Exception) {
                WelderexLogApi.nLog(context.getString(R.string.no_android_market))
                WelderexAppUiApi.showToast(R.string.no_android_market)
            }
        }
    }
}
