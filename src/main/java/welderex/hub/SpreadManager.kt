/*
 * Promotes other apps: given an AppSpreadingInfo, openPromotionApp2 launches the target app if it
 * is installed. Otherwise it acts on spread_type: it downloads the APK, opens an app market, or
 * opens a web page. Downloads go through startDownloadApk2, which saves the APK under a path
 * derived from the MD5 of its URL. It also registers a progress listener whose completion callback
 * derives the same path again and passes the file to installApk. Market opening takes a market
 * package from the promotion info or from the local channel-to-package JSON, and it falls back to
 * a plain market view intent.
 */
package welderex.hub

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.core.content.FileProvider

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestClient

import java.io.File

/**
 * Has no instance members; all the behaviour is in the companion object SpreadingHelper, called
 * through the class name.
 */
class SpreadManager {

    companion object SpreadingHelper {

        /**
         * The scheme is "hd" plus the last dot-separated segment of packageName with underscores
         * and digits removed, so a.b.my_app2 gives hdmyapp. A name with no dot is used whole,
         * because lastIndexOf returns -1 and the substring starts at 0. The path holds this app's
         * package name, then dict, then the page with "stroke" mapped to "detail", then the
         * decoded dictKey. Any exception is logged and null is returned.
         */
        fun buildDictUri(page: String = "home", packageName: String, dictKey: String? = null): String? {
            try {
                val phoneTag = "hd${packageName.substring(packageName.lastIndexOf(".") + 1).replace("[_0-9]".toRegex(),"")}://z/${AppBaseApplication.instance().packageName}/dict/${if ("stroke" == page) "detail" else page}/${Uri.decode(dictKey)}"
                return phoneTag
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            return null
        }


        /**
         * 检测apk文件是否有效
         * @apkFilePath apk全路径
         * @return true-apk有效
         */
        fun isValidApk(apkFilePath: String): Boolean {
            // The APK counts as valid only when the file exists and the package manager can parse
            // it into a PackageInfo. A missing file, a null parse result or an exception all reach
            // the failure log and return false.
            try {
                val file = File(apkFilePath)
                if (file.exists()) {
                    val pi = AppBaseApplication.instance().packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES)
                    if (pi != null) {
                        WelderexLogApi.nLog("$TAG->checkApk() success apkFilePath=$apkFilePath packageName=" + pi.packageName)
                        return true
                    }
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            WelderexLogApi.nLog("$TAG->checkApk() apkFilePath=$apkFilePath failed")
            return false
        }


        /**
         * 获取apk的全路径
         * @apkDownloadUri apk下载链接
         */
        fun getApkSavePath(apkDownloadUri: String): String {
            // The file name is the MD5 of the download URL, so the same URL always maps to the
            // same file. The completion callback in startDownloadApk2 depends on this to find the
            // file from the URL alone.
            val apkName = "${WelderexAppStringApi.getMD5String(apkDownloadUri)}.apk"
            return "${AppBaseApplication.instance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.path}${File.separator}$apkName"
        }


        /**
         * 获取华为应用追踪ID
         *
         * 读取的字段：enterAgTime、installedFinishTime、startDownloadTime、trackId
         */
        fun getHuaweiTrackId2(): String? {
            //获取华为应用商店追踪ID
            var enterAgTime: String? = null // 进入详情页的时间
            var startDownloadTime: String? = null // 开始下载的时间
            var installedFinishTime: String? = null // 安装完成的时间
            var trackId: String? = null // 追踪ID
            // Declared outside the try so that the finally block can close it on every path.
            var cursor: Cursor? = null
            try {
                val uri = Uri.parse("content://com.huawei.appmarket.commondata/item/5")
                val app = AppBaseApplication.instance()
                val contentResolver = app.contentResolver
                val packageName = app.packageName
                // The only selection argument is this app's package name, with no projection or
                // selection string, so the provider decides which columns the row holds.
                cursor = contentResolver.query(uri, null, null, arrayOf<String>(packageName), null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    // Columns 1 to 4 are read by position, so at least five columns are required.
                    // With fewer, only the warning is logged and null is returned.
                    if (cursor.columnCount > 4) {
                        enterAgTime = cursor.getString(1) // 进入详情页的时间
                        installedFinishTime = cursor.getString(2) // 安装完成的时间
                        startDownloadTime = cursor.getString(3) // 开始下载的时间
                        trackId = cursor.getString(4) // 追踪ID
                        WelderexLogApi.nLog(
                            "getHuaweiTrackId() enterAgTime=" + enterAgTime + " startDownloadTime=" + startDownloadTime
                                    + " installedFinishTime=" + installedFinishTime + " trackId=" + trackId
                        )
                    } else {
                        WelderexLogApi.wLog("getHuaweiTrackId() not support")
                    }
                } else {
                    WelderexLogApi.wLog("getHuaweiTrackId() cursor is null")
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            } finally {
                cursor?.close()
            }
            // Only trackId is returned, and the other three values only reach the log. The result
            // is null when there is no cursor, when there are too few columns, or when an
            // exception occurs.
            return trackId
        }


        /**
         * 获取应用商城URL
         */
        fun getMarketUrl(packageName: String? = null): String {
            return if (WelderexAppEnvApi.getChannel() == "honour") "honormarket://details?id=${packageName ?: AppBaseApplication.instance().packageName}" else "market://details?id=${packageName ?: AppBaseApplication.instance().packageName}"
        }


        /**
         * 安装app
         */
        fun installApk(apkFilePath: String): Boolean {
            try {
                // Validation runs first, so a missing or unparsable file returns false without
                // starting any activity.
                if (isValidApk(apkFilePath)) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setDataAndType(
                            FileProvider.getUriForFile(
                                AppBaseApplication.instance(),
                                "${AppBaseApplication.instance().packageName}.provider",
                                File(apkFilePath)
                            ), "application/vnd.android.package-archive"
                        )
                    } else {
                        intent.setDataAndType(
                            Uri.fromFile(File(apkFilePath)), "application/vnd.android.package-archive"
                        )
                    }
                    // The read grant lets the installer open the content URI. NEW_TASK is needed
                    // because the application context, not an activity, starts the installer.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppBaseApplication.instance().startActivity(intent)
                    // True only means the installer activity was started, not that the
                    // installation finished.
                    return true
                }
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }
            return false
        }


        /**
         * 判断app是否已经安装
         */
        fun isAppInstalled(packageName: String?): Boolean {
            // A null or empty name returns false without a query.
            if (packageName.isNullOrEmpty()) {
                return false
            }
            var packageInfo: PackageInfo? = null
            try {
                // When the package is absent, getPackageInfo throws NameNotFoundException and
                // packageInfo stays null. No other exception is caught here.
                packageInfo = AppBaseApplication.instance().packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                //没安装
            }

            return packageInfo != null
        }


        /**
         * 打开应用商店
         */
        fun openMarket2(appPackageName: String? = null, marketPackageName: String? = null) {
            // On channel "zhy", a market-specific detail action is aimed at that market's package,
            // with the app package passed as an extra. Otherwise a view intent on getMarketUrl is
            // sent, pinned to marketPackageName when that is given. If starting fails, the catch
            // sends the same market URL with no target package, and a toast appears only when that
            // also fails.
            try {
                WelderexLogApi.uLog("$TAG->openMarket() appPackageName=$appPackageName marketPackageName=$marketPackageName")
                var intent: Intent?
                if (WelderexAppEnvApi.getChannel() == "zhy") {
                    intent = Intent("com.huawei.appmarket.intent.action.AppDetail")
                    intent!!.setPackage("com.huawei.appmarket")
                    intent.putExtra("APP_PACKAGENAME", appPackageName ?: AppBaseApplication.instance().packageName)
                } else {
                    val uri = Uri.parse(getMarketUrl(appPackageName))
                    intent = Intent(Intent.ACTION_VIEW, uri)
                    if (!marketPackageName.isNullOrEmpty()) {
                        intent.setPackage(marketPackageName)
                    }
                }
                // NEW_TASK is required because the start comes from the application context.
                intent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppBaseApplication.instance().startActivity(intent)
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
                try {
                    val url = Uri.parse(getMarketUrl(appPackageName))
                    val intent = Intent(Intent.ACTION_VIEW, url)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppBaseApplication.instance().startActivity(intent)
                } catch (e1: Exception) {
                    WelderexAppUiApi.showToast(R.string.tips_open_market_failed)
                    WelderexLogApi.exception(TAG, e1)
                }
            }
        }


        /**
         * 打开导流应用
         */
        fun openPromotionApp2(context: Context, info: AppSpreadingInfo?, fh: Function2<String, Int, Unit>? = null) {

            // Logging happens before the parameter checks, so even a null info produces a log
            // line.
            WelderexLogApi.nLog("$TAG->openPromotionApp() packageName=${info?.pkgname} tips_url=${info?.tips_url} apk_durl=${info?.apk_durl}")

            //param check
            if (info == null) return
            // Without a package name, neither the installed check nor the launch can run, so the
            // method returns silently.
            if (info.pkgname.isNullOrEmpty()) return

            WelderexLogApi.uLog("[APP导流点击][${info.pkgname}]")

            //app是否已安装
            if (isAppInstalled(info.pkgname)) {
                // Once the app is installed its APK is no longer needed, so any download of
                // apk_durl is cancelled before the app is launched.
                WelderexLogApi.uLog("[APP导流直接打开][${info.pkgname}]")

                //取消下载
                WelderexAppRequestApi.cancleDownload(info.apk_durl)

                //直接打开该应用
                val pm = context.packageManager
                val appIntent = pm.getLaunchIntentForPackage(info.pkgname!!)
                // A package without a launcher activity gives a null intent, and then nothing is
                // started.
                if (appIntent != null) {
                    // Assigning flags replaces any flags the launch intent already had with
                    // NEW_TASK alone.
                    appIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(appIntent)
                }
            } else {
                WelderexLogApi.uLog("[APP导流应用未安装][${info.pkgname}][${info.spread_type}]")

                //处理方式
                //1、解析APP信息中的“spread_type”字段，该字段表示用户点击后执行的操作类型：
                //1.1 下载和安装流程。
                when (info.spread_type) {
                    // Silent (1) and download (2) both call startDownloadApk2 with
                    // onlyDownloadMode false, so both register the listener and install on
                    // completion. The silent flag only changes which log line startDownloadApk2
                    // writes. The dialog appears only without Wi-Fi when the URL is not already
                    // queued. A queued URL goes straight to the download call.
                    SPREAD_TYPE_SILENT, SPREAD_TYPE_DOWNLOAD -> {

                        //检测网络
                        if (!WelderexRequestClient.isWifiAvailable(AppBaseApplication.instance()) && !WelderexAppRequestApi.isInDownloadQueue(info.apk_durl)) {
                            //提示用户是否需要开始下载
                            WelderexAppUiApi.showNativeCommonDialog(
                                context, null,
                                context.getString(R.string.tips_download_no_wifi),
                                context.getString(R.string.title_confirm),
                                { _, _ ->
                                    //后台开始下载apk
                                    WelderexAppUiApi.showToast(context.getString(R.string.tips_start_download, info.title))
                                    // In the no-Wi-Fi case the download starts only from this
                                    // confirm callback.
                                    startDownloadApk2(info, false, fh)
                                }, context.getString(R.string.title_cancel)
                            )
                        } else {
                            //后台开始下载apk
                            WelderexAppUiApi.showToast(context.getString(R.string.tips_start_download, info.title))
                            startDownloadApk2(info, false, fh)
                        }
                    }
                    //1.2 打开应用市场。去下载该APP。
                    SPREAD_TYPE_MARKET -> {
                        var isSuccess = false
                        // The channel comes from the meta-data key UMENG_CHANNEL through
                        // DeviceIdentity. When it is missing or empty, isSuccess stays false and
                        // the tips_url fallback runs.
                        val chanel = DeviceIdentity.getMetaData("UMENG_CHANNEL")
                        if (!chanel.isNullOrEmpty()) {
                            WelderexLogApi.uLog("[APP导流打开应用市场][${info.pkgname}] chanel=$chanel")
                            //解析本地各品牌应用商城
                            val marketJsonObj = WelderexAppJsonApi.fromJson<Map<String, String>>(marketJson)
                            //优先使用APP信息里的品牌应用商城，否则取本地配置
                            val marketPackageName = if (info.markets == null || info.markets!!.isEmpty() || info.markets!![chanel].isNullOrEmpty()) marketJsonObj?.get(chanel) else info.markets!![chanel]

                            // A non-empty entry for this channel in info.markets wins, and
                            // otherwise the marketJson entry is used. With channel "miui" and no
                            // info.markets, the package mapped to "miui" in marketJson is chosen.
                            // That market is used only if it is installed.
                            if (!marketPackageName.isNullOrEmpty() && isAppInstalled(marketPackageName)) {
                                isSuccess = true
                                // openMarket2 catches its own failures, so isSuccess being true
                                // means that an installed market was found, not that it opened.
                                openMarket2(info.pkgname, marketPackageName)
                            }
                        }

                        //处理方式2： - 打开指定网址
                        if (!isSuccess) {
                            try {
                                // A null or malformed tips_url makes the parse or the start fail,
                                // and the exception is only logged.
                                val uri = Uri.parse(info.tips_url)
                                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } catch (e: Exception) {
                                WelderexLogApi.exception(TAG, e)
                            }
                        }
                    }
                    //1.3 打开指定网址。
                    SPREAD_TYPE_TIPS_URL -> {
                        try {
                            // Same handling as the market fallback, where any failure is only
                            // logged. Any spread_type not listed falls to the empty else branch
                            // and does nothing.
                            val uri = Uri.parse(info.tips_url)
                            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                        } catch (e: Exception) {
                            WelderexLogApi.exception(TAG, e)
                        }
                    }
                    else -> {
                    }
                }
            }
        }


        /**
         * 开始下载某个app的apk
         * @spreadingInfo APP信息
         * @onlyDownloadMode 隐藏模式。是否仅仅执行下载，不执行安装。默认为 false
         */
        fun startDownloadApk2(spreadingInfo: AppSpreadingInfo, onlyDownloadMode: Boolean = false, fh: Function2<String, Int, Unit>? = null) {
            // The steps run in order: check the URL, derive the path, stop if the target app is
            // installed, queue the download, and only then, unless onlyDownloadMode is set, swap
            // the progress listener for one on this URL. Any exception is logged and ends the
            // call.
            try {
                //param check
                if (spreadingInfo.apk_durl.isNullOrEmpty()) return
                val apkPath = getApkSavePath(spreadingInfo.apk_durl!!) //apk下载链接转apk保存路径
                val isSlience = spreadingInfo.spread_type == SPREAD_TYPE_SILENT //处理方式
                WelderexLogApi.nLog("$TAG->startDownloadApk() apkPath=$apkPath isSlience=$isSlience onlyDownloadMode=$onlyDownloadMode")
                if (apkPath.isNullOrEmpty()) return

                //如果App已安装则不执行任何动作
                val isAppInstalled = isAppInstalled(spreadingInfo.pkgname)
                WelderexLogApi.uLog("[APP导流打开静默下载][${spreadingInfo.pkgname}][$apkPath][isAppInstalled=$isAppInstalled]")
                if (isAppInstalled) return

                if (isSlience) {
                    WelderexLogApi.uLog("[APP导流打开静默下载][${spreadingInfo.pkgname}][$apkPath]")
                } else {
                    WelderexLogApi.uLog("[APP导流打开直接下载][${spreadingInfo.pkgname}][$apkPath]")
                }
                // Only the file name part of apkPath is passed with the URL.
                WelderexAppRequestApi.startDownload(spreadingInfo.apk_durl, WelderexAppFileApi.getFileName(apkPath))

                // In onlyDownloadMode the method returns before any listener is registered, so
                // this code never installs that download.
                if (onlyDownloadMode) return

                //2、下载信息更新
                //2.1 注销旧的进度监听
                WelderexAppRequestApi.unregisterDownloadProgressUpdate()
                //2.2 注册apk下载进度更新监听
                WelderexAppRequestApi.registerDownloadProgressUpdate(
                    2000L,
                    1000L,
                    spreadingInfo.apk_durl,
                    { url, progress -> fh?.invoke(url, progress) },
                    {
                        // The path is derived again from the reported URL, and it matches apkPath
                        // because both come from getApkSavePath. The callback returns false after
                        // an install attempt, whether or not it succeeded, and returns true while
                        // the file does not exist.
                        fileDownloadUrl ->

                        val savePath = getApkSavePath(fileDownloadUrl)
                        WelderexLogApi.uLog("[APP导流安装][$fileDownloadUrl][$savePath]")

                        //安装apk
                        if (WelderexAppFileApi.isFileExist(savePath)) {
                            // A failed install shows a toast and cancels the download for this
                            // URL. The listener is unregistered in both cases.
                            if (!installApk(savePath)) {

                                //提示安装失败
                                WelderexAppUiApi.showToast(R.string.tips_install_failed)

                                //取消下载
                                WelderexAppRequestApi.cancleDownload(spreadingInfo.apk_durl)
                            }

                            //取消进度监听
                            WelderexAppRequestApi.unregisterDownloadProgressUpdate()

                            return@registerDownloadProgressUpdate false
                        } else {
                            return@registerDownloadProgressUpdate true
                        }
                    })

            } catch (e: java.lang.Exception) {
                WelderexLogApi.exception(TAG, e)
            }
        }

        /**
         * Lazy, so the class name is looked up once, on the first log call.
         */
        private val TAG by lazy { SpreadManager::class.java.simpleName }
        /**
         * Values of spread_type compared in openPromotionApp2 and startDownloadApk2.
         */
        private const val SPREAD_TYPE_SILENT = 1
        private const val SPREAD_TYPE_DOWNLOAD = 2
        private const val SPREAD_TYPE_MARKET = 3
        private const val SPREAD_TYPE_TIPS_URL = 4

        //品牌应用商城
        private val marketJson by lazy {
            // Maps channel names to market package names and is parsed on each market click in
            // openPromotionApp2. A key is found only if it equals the UMENG_CHANNEL value exactly.
            val json = StringBuilder()
            json.append("{")
            json.append("\"360\":\"com.qihoo.appstore\",")
            json.append("\"zhy\":\"com.huawei.appmarket\",")
            json.append("\"miui\":\"com.xiaomi.market\",")
            json.append("\"oppo\":\"com.oppo.market\",")
            json.append("\"vivo\":\"com.bbk.appstore\",")
            json.append("\"yyb\":\"com.tencent.android.qqdownloader\",")
            json.append("\"baidu\":\"com.baidu.appsearch\",")
            json.append("\"m9\":\"com.meizu.mstore\",")
            json.append("\"lx\":\"com.lenovo.leos.appstore\",")
            json.append("\"sx\":\"com.sec.android.app.samsungapps\"")
            json.append("}\n")
            json.toString()
        }
    }
}
