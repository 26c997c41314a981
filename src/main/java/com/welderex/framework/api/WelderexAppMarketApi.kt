package com.welderex.framework.api

import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import welderex.hub.SpreadManager

/**
 * The framework's app-store facade: recommended apps (open, download, store page) through
 * [SpreadManager].
 */
class WelderexAppMarketApi {
    companion object {
        /** Opens the recommended app, or gets it as its spread type says; [onProgress] follows its download. */
        fun openPromotionApp(activity: AppDispatcherActivity, info: AppSpreadingInfo?, onProgress: ((String, Int) -> Unit)? = null) =
            SpreadManager.openPromotionApp2(activity, info, onProgress)

        /** Downloads the app's APK; [onlyDownload] leaves it uninstalled. */
        fun startDownloadApk(info: AppSpreadingInfo, onlyDownload: Boolean) = SpreadManager.startDownloadApk2(info, onlyDownload)

        fun isOtherAppInstalled(packageName: String): Boolean = SpreadManager.isAppInstalled(packageName)

        /** The other dictionary app's link to its [page] for [content]. */
        fun assembleHanfenSchemaUrl(page: String, packageName: String, content: String?): String? =
            SpreadManager.buildDictUri(page, packageName, content)

        /** Opens the app store's page of the app [packageName], of this app when none is named. */
        fun openMarket(packageName: String? = null) = SpreadManager.openMarket2(packageName)
    }
}
