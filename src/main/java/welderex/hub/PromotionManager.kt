package welderex.hub

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.WorkerThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppAuthApi
import com.welderex.framework.api.WelderexAppDBApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.api.WelderexAppMarketApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppShareApi
import com.welderex.framework.api.WelderexAppStringApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.framework.repo.db.pojo.AppPromotionInfo
import com.welderex.framework.repo.db.pojo.AppSpreadingInfo
import com.welderex.framework.repo.db.pojo.AppUserLabelInfo
import com.welderex.framework.repo.extension.clickWithTrigger
import com.welderex.framework.repo.extension.setVisibleOrGone
import com.welderex.framework.repo.network.pojo.AppNoticeInfo
import com.welderex.framework.repo.network.pojo.GenCouponBean
import com.welderex.framework.repo.operation.widget.AppAdDialogFragment
import com.welderex.framework.repo.operation.widget.AppPromotionListActivity
import com.welderex.framework.repo.operation.widget.AppPromotionPageDialog
import com.welderex.framework.repo.operation.widget.AppSpreadingAppAdapter
import com.welderex.framework.repo.worker.AppLimitedTimeCountDownWorker
import com.welderex.framework.repo.worker.AppLimitedTimePurchaseWorker
import com.welderex.framework.ui.activity.AppLimitTimePurchaseActivity
import com.welderex.framework.ui.view.AppBannerPromotionView
import com.welderex.framework.ui.view.AppLimitedTimePurchaseView
import com.welderex.log.api.WelderexLogApi

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.launch

class PromotionManager {
    /**
     * Every entry point lives on this companion, so callers never create a PromotionManager; state
     * kept here is process-wide and shared by all screens.
     */
    companion object PromotionController {
        /**
         * Process-wide click handler that outlives the screen that set it. showPromotionList
         * stores the caller's handler here before starting AppPromotionListActivity, and it stays
         * until the next setPromotionExtraHandler call replaces it or passes null.
         */
        private var promotionExtraHandler: ((View?, AppPromotionInfo?) -> Unit)? = null
        private val TAG = PromotionManager::class.java.name
        // 限时购买结束前多少秒弹出倒计时提醒
        private val delaySeconds = 60L * 10

        fun getDelaySeconds(): Long {
            return delaySeconds
        }

        /**
         * Alias of getDelaySeconds; the limited-time code calls this one, so both must keep
         * returning the same value.
         */
        fun getDelay(): Long {
            return getDelaySeconds()
        }

        fun getPromotionExtraHandler(): ((View?, AppPromotionInfo?) -> Unit)? {
            return promotionExtraHandler
        }

        fun setPromotionExtraHandler(promotionExtraHandler: ((View?, AppPromotionInfo?) -> Unit)?) {
            PromotionManager.promotionExtraHandler = promotionExtraHandler
        }

        /**
         * Returns every stored promotion of showType that passes isPromotionValid2 and has
         * displayable content, in PromotionStore order; getAppShowPromotion applies the same rules
         * but stops at the first hit. Type 8 needs only condition.advertText; every other type
         * needs banner_img, which must already be cached or be downloadable right now. The
         * download is a blocking request made inside the loop, so one call can take as long as all
         * missing images together, hence the worker-thread annotation. A null or empty store gives
         * an empty list, never null.
         */
        @WorkerThread
        fun getAppShowPromotions2(showType: Int): MutableList<AppPromotionInfo> {
            val adInfoList = arrayListOf<AppPromotionInfo>()
            // getAllPromotions may return null or an empty collection; both skip the loop and end
            // in the empty list.
            val adDataList = PromotionStore.getAllPromotions()
            if (!adDataList.isNullOrEmpty()) {
                for (adDetailInfo in adDataList) {
                    if (showType == adDetailInfo.type) {
                        // Eligibility is checked before content, so a promotion that fails a
                        // display condition never triggers an image download.
                        val isMatch = isPromotionValid2(adDetailInfo)
                        WelderexLogApi.info(TAG, "getAppShowPromotions()->isPromotionValid() nid=${adDetailInfo.nid} match=$isMatch")
                        if (isMatch) {
                            // Text promotions are accepted without any image work; when advertText
                            // is missing they are dropped even though they passed validation.
                            if (adDetailInfo.type == 8) {  // 文字类活动，需配置advertText
                                if (adDetailInfo.condition?.advertText.isNullOrEmpty()) {
                                    WelderexLogApi.eLog("$TAG->getAppShowPromotions() nid=${adDetailInfo.nid} type=${adDetailInfo.type} advertText not config!")
                                    continue
                                } else {
                                    adInfoList.add(adDetailInfo)
                                    continue
                                }
                            }
                            // The cache file name is the MD5 of the image URL under the image/
                            // storage folder, so a changed banner_img URL gets a new file while an
                            // unchanged one is reused across launches and by both lookup methods.
                            if (adDetailInfo.banner_img.isNullOrEmpty()) {
                                WelderexLogApi.eLog("$TAG->getAppShowPromotions() nid=${adDetailInfo.nid} type=${adDetailInfo.type} banner_img not config!")
                                continue
                            } else {
                                // 图片类活动获取本地缓存路径
                                val cacheUrlImage = WelderexAppFileApi.getFileStoragePath("image/") + WelderexAppStringApi.getMD5String(adDetailInfo.banner_img!!)
                                // 图片缓存不存在,需要触发网络下载
                                if (!WelderexAppFileApi.isFileExist(cacheUrlImage)) {
                                    // Blocking download into the cache path; a null or empty
                                    // return counts as failure and the promotion is skipped for
                                    // this call only, so the next lookup tries the download again.
                                    val cacheFile = WelderexAppRequestApi.downloadFileRequest(adDetailInfo.banner_img, cacheUrlImage)
                                    if (cacheFile.isNullOrEmpty()) {
                                        WelderexLogApi.eLog("$TAG->getAppShowPromotions() nid=${adDetailInfo.nid} banner_img=${adDetailInfo.banner_img} download failed!")
                                        continue
                                    }
                                }
                                // bannerFilePath is written onto the object returned by
                                // PromotionStore; the show methods load the image from this local
                                // path, never from the URL.
                                adDetailInfo.bannerFilePath = cacheUrlImage
                                adInfoList.add(adDetailInfo)
                                continue
                            }
                        }
                    }
                }
            }
            return adInfoList
        }

        /**
         * Single-result variant used by every one-slot show method: returns the first stored
         * promotion of showType that is valid and has content, or null. A failed image download or
         * missing text moves on to the next candidate of the same type instead of returning null,
         * so store order decides which promotion wins when several qualify. The download may
         * block, so callers run it off the main thread.
         */
        fun getAppShowPromotion(showType: Int): AppPromotionInfo? {
            val adDataList = PromotionStore.getAllPromotions()
            if (adDataList.isNullOrEmpty()) {
                return null
            }
            for (adDetailInfo in adDataList) {
                if (showType == adDetailInfo.type) {
                    val isMatch = isPromotionValid2(adDetailInfo)
                    WelderexLogApi.info(TAG, "getAppShowPromotions()->isPromotionValid() nid=${adDetailInfo.nid} match=$isMatch")
                    if (isMatch) {
                        if (adDetailInfo.type == 8) {  // 文字类活动，需配置advertText
                            if (adDetailInfo.condition?.advertText.isNullOrEmpty()) {
                                WelderexLogApi.eLog("$TAG->getAppShowPromotions() nid=${adDetailInfo.nid} type=${adDetailInfo.type} advertText not config!")
                                continue
                            } else {
                                // A qualifying text promotion returns at once, before any
                                // banner_img check, since type 8 has no image.
                                return adDetailInfo
                            }
                        }
                        if (adDetailInfo.banner_img.isNullOrEmpty()) {
                            WelderexLogApi.eLog("$TAG->getAppShowPromotions() nid=${adDetailInfo.nid} type=${adDetailInfo.type} banner_img not config!")
                            continue
                        } else {
                            // 图片类活动获取本地缓存路径
                            val cacheUrlImage = WelderexAppFileApi.getFileStoragePath("image/") + WelderexAppStringApi.getMD5String(adDetailInfo.banner_img!!)
                            // 图片缓存不存在,需要触发网络下载
                            if (!WelderexAppFileApi.isFileExist(cacheUrlImage)) {
                                val cacheFile = WelderexAppRequestApi.downloadFileRequest(adDetailInfo.banner_img, cacheUrlImage)
                                if (cacheFile.isNullOrEmpty()) {
                                    WelderexLogApi.eLog("$TAG->getAppHomePageOperationActivity() nid=${adDetailInfo.nid} banner_img=${adDetailInfo.banner_img} download failed!")
                                    continue
                                }
                            }
                            adDetailInfo.bannerFilePath = cacheUrlImage
                            // Only reached once the local image file exists or was just
                            // downloaded, so callers can rely on bannerFilePath being set for
                            // image types.
                            return adDetailInfo
                        }
                    }
                }
            }
            return null
        }

        /**
         * Looks up the stored promotion for nid and applies isPromotionValid2; a lookup that
         * yields null is reported invalid by the first check there.
         */
        private fun isPromotionValidById(nid: String): Boolean {
            return isPromotionValid2(PromotionStore.getPromotion(nid))
        }

        /**
         * Applies every display condition of a promotion in a fixed order and returns false at the
         * first one that fails, logging which; true only when all pass. Server time from
         * WelderexAppEnvApi.servertime is in milliseconds while most condition fields are seconds,
         * so each comparison multiplies or divides by 1000. Any exception along the way, such as
         * an unparseable date string, is logged and turns the result into false rather than
         * propagating to the caller.
         */
        internal fun isPromotionValid2(adDetailInfo: AppPromotionInfo?): Boolean {
            if (adDetailInfo?.nid.isNullOrEmpty() || adDetailInfo?.condition == null) {
                WelderexLogApi.eLog(TAG + "->isPromotionValid() adDetailInfo.nid=" + adDetailInfo?.nid + " condition=" + adDetailInfo?.condition)
                return false
            }
            if (adDetailInfo.type == 3) {    // 客户端不支持此类型
                WelderexLogApi.eLog(TAG + "->isPromotionValid() adDetailInfo.nid=" + adDetailInfo.nid + " notify is not support")
                return false
            }
            try {
                // Repeats the null check so the compiler sees a non-null condition; the guard at
                // the top has already returned for null.
                val condition = adDetailInfo.condition ?: return false
                // Both values are read once, so every time check below compares against the same
                // instant.
                val zeroTime = WelderexAppEnvApi.zeroTime
                val now = WelderexAppEnvApi.servertime

                // ============= 点击次数限制 clickCount<click_limit ==================
                var clickCount: Int = PromotionStore.getCount(adDetailInfo.nid)
                WelderexLogApi.nLog("活动点击次数：" + adDetailInfo.nid + "->" + clickCount + "/" + condition.click_limit)
                // A range test doubles as the unlimited check: with click_limit 3 and clickCount
                // 3, 3 lies in 1..3 and the promotion is rejected; with clickCount 2 it passes;
                // with click_limit 0 the range 1..clickCount never contains 0, so nothing is
                // limited. A clickCount of 0 gives the empty range 1..0 and always passes.
                if (condition.click_limit in 1..clickCount) {	// condition.click_limit <= 0视为无限制
                    WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：clickCount=${clickCount} click_limit=${condition.click_limit}")
                    return false
                }
                // ============= 显示次数限制 popupCount<popup_limit ==================
                var popupCount: Int = PromotionStore.getRank(adDetailInfo.nid)
                WelderexLogApi.nLog("活动显示次数：ad=" + adDetailInfo.nid + "->" + popupCount + "/" + condition.popup_limit)
                // Same range rule for displays: popup_limit 5 rejects once getRank reports 5 or
                // more; 0 or a negative limit never rejects.
                if (condition.popup_limit in 1..popupCount) {	// condition.popup_limit <= 0视为无限制
                    WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：popupCount=${popupCount} popup_limit=${condition.popup_limit}")
                    return false
                }

                // Dates are parsed as local midnight in the default time zone, and second_from and
                // second_to are then added as offsets from that midnight.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // ============= 时间限制，需要当前时间满足[date_from second_from , date_to second_to] ==================
                if (!condition.date_from.isNullOrEmpty()) {
                    val fromTime = simpleDateFormat.parse(condition.date_from!!)
                    if (fromTime != null) {
                        // Example: date_from 2024-01-10 with second_from 3600 opens the window one
                        // hour after midnight of that day; any earlier server time rejects.
                        if (now < fromTime.time + condition.second_from * 1000) {
                            WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：ad not start")
                            return false
                        }
                    }
                }
                if (!condition.date_to.isNullOrEmpty()) {
                    val toTime = simpleDateFormat.parse(condition.date_to!!)
                    if (toTime != null) {
                        // The end bound uses second_to the same way, so the window closes
                        // second_to seconds after midnight of date_to, not at the end of that day.
                        if (now > toTime.time + condition.second_to * 1000) {
                            WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：ad end")
                            return false
                        }
                    }
                }

                // ============= 当天时间段限制，需要当前时间满足[zeroTime second_from, zeroTime second_to] ==================
                if (now < zeroTime + condition.second_from * 1000) {
                    WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：ad(today) not start")
                    return false
                }
                // Together with the check above, the same second_from and second_to are reused as
                // a daily window measured from zeroTime: second_from 3600 and second_to 7200 admit
                // only the hour between those offsets on every day.
                if (now > zeroTime + condition.second_to * 1000) {
                    WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：ad(today) end")
                    return false
                }

                // ============= 点击最小间隔时间，condition.interval <= 0视为无限制 ==================
                if (condition.interval > 0) {
                    // last_time and now are in milliseconds, interval in seconds: interval 60 with
                    // the last time 30 s ago gives 30000 < 60000, so the promotion is withheld for
                    // another 30 s.
                    if (now - adDetailInfo.last_time < condition.interval * 1000) {
                        WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：ad click too frequently")
                        return false
                    }
                }

                // ============= 仅展示给已购此授权的用户 ==================
                if (!condition.bought.isNullOrEmpty()) {
                    // Every grant listed in bought must be authorized; one missing grant rejects.
                    // The return inside forEach is a non-local return from isPromotionValid2,
                    // because forEach is inline, not a return from the lambda alone.
                    condition.bought!!.forEach { grant ->
                        if (!WelderexAppAuthApi.isAuthorize(grant.toString(), false)) {
                            WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：grant=" + grant + " not buy")
                            return false
                        }
                    }
                }
                // ============= 禁止展示给已购此授权的用户 ==================
                if (!condition.no_bought.isNullOrEmpty()) {
                    // Inverse of bought: any single authorized grant from no_bought rejects the
                    // promotion.
                    condition.no_bought!!.forEach { grant ->
                        if (WelderexAppAuthApi.isAuthorize(grant.toString(), false)) {
                            WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：grant=" + grant + " has buy")
                            return false
                        }
                    }
                }


                // ============= 注册情况 ==================
                val appLogined = WelderexAppAccountApi.isLogin
                // Values of reg other than 1 and 2, including 0, impose no login requirement.
                if (condition.reg > 0) {
                    if (condition.reg == 1 && !appLogined) {    // reg=1 仅已登录用户
                        WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：reg=" + condition.reg + " current not registered")
                        return false
                    } else if (condition.reg == 2 && appLogined) {    // reg=2 仅未登录用户
                        WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：reg=" + condition.reg + " current has registered")
                        return false
                    }
                }

                // ============= 只显示该时间前安装的用户（秒）==================
                val appInstallTime = WelderexAppEnvApi.appInstallTime
                // install_bef and install_aft are seconds compared with the millisecond install
                // time divided by 1000; an install time of 0 or less skips all three install
                // checks instead of failing them.
                if (condition.install_bef > 0 && appInstallTime > 0) {
                    if (appInstallTime/1000 > condition.install_bef) {
                        WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：app install too late")
                        return false
                    }
                }

                // ============= 只显示该时间后安装的用户（秒）==================
                if (condition.install_aft > 0 && appInstallTime > 0) {
                    if (appInstallTime/1000 < condition.install_aft) {
                        WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：app install too early")
                        return false
                    }
                }

                // ============= 安装至今的最短时长（秒）==================
                if (condition.install_to_now > 0 && appInstallTime > 0) {
                    // Example: install_to_now 86400 with the app installed 3600 s ago gives 3600 <
                    // 86400, so the promotion waits until a full day has passed since install.
                    if (now/1000 - appInstallTime/1000 < condition.install_to_now) {
                        WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：install_to_now too late")
                        return false
                    }
                }

                // ============= 本次启动至今的最短时长（秒）==================
                val launchTimeInThisTime by FrameworkPrefDelegate("0011", 0L)
                WelderexLogApi.error(TAG,"start_to_now serverTime=" + (now/1000) + " launchTimeInThisTime=" + launchTimeInThisTime/1000)
                if (condition.start_to_now > 0 && launchTimeInThisTime > 0) {
                    if (now/1000 - launchTimeInThisTime/1000 < condition.start_to_now) {
                        WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：start_to_now=" + condition.start_to_now + " too early")
                        return false
                    }
                }

                // ============= 判断应用被启动的次数 ==================
                val appStartNum = WelderexAppEnvApi.appLaunchCount
                // An unknown launch count of 0 passes rather than fails; with start_num 5 and
                // appStartNum 3 the promotion stays hidden until appStartNum reaches 5.
                if (condition.start_num > 0 && appStartNum > 0) {
                    if (appStartNum < condition.start_num) {
                        WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：start_num=" + condition.start_num + " appStartNum=" + appStartNum + " too few")
                        return false
                    }
                }

                // mylotteryCount selects the threshold pair: 0 uses star_1 and signday_1, 1 uses
                // star_2 and signday_2, 2 uses star_3 and signday_3, and 3 or more never matches
                // even when maxlotteryCount is larger. Example: mylotteryCount 1, maxlotteryCount
                // 3, 40 stars against star_2 30 but 5 check-in days against signday_2 7 fails on
                // the days.
                if (condition.control_lottery == 1) {    // 判断星星数和签到天数是否满足条件
                    val userStarCount: Int = getStarCount() // 星星数
                    val userCheckInCount: Int = WelderexAppEnvApi.totalCheckInDays    // 签到天数
                    val match: Boolean = if (adDetailInfo.maxlotteryCount > adDetailInfo.mylotteryCount) {
                        when (adDetailInfo.mylotteryCount) {
                            0 -> userStarCount >= condition.star_1 && userCheckInCount >= condition.signday_1
                            1 -> userStarCount >= condition.star_2 && userCheckInCount >= condition.signday_2
                            2 -> userStarCount >= condition.star_3 && userCheckInCount >= condition.signday_3
                            else -> false
                        }
                    } else {    // 抽奖次数已用完
                        false
                    }
                    if (!match) {
                        WelderexLogApi.nLog("$TAG->isPromotionValid() ad=${adDetailInfo.nid} not match：userStarCount=${userStarCount} userCheckInCount=${userCheckInCount} mylotteryCount=${adDetailInfo.mylotteryCount} maxlotteryCount=${adDetailInfo.maxlotteryCount}")
                        return false
                    }
                }

                // ============= local_match 本地数据需要与服务端值相同 ==================
                if (!condition.local_match.isNullOrEmpty()) {
                    // Each configured key needs a non-empty server value that equals the locally
                    // stored string; an empty server value fails the check whatever is stored.
                    val localParams = condition.local_match
                    for (keyLocal in localParams!!.keys) {
                        val valueServer = localParams[keyLocal]	// 服务端配置的值
                        val valueCustom by FrameworkPrefDelegate("0044_${adDetailInfo.nid}", String())
                        if (valueServer.isNullOrEmpty() || (valueCustom != valueServer)) {
                            WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：local_match valueCustom=" + valueCustom + " valueServer=" + valueServer)
                            return false
                        }
                    }
                }

                // ============= local_mismatch 本地数据需要与服务端值不同 ==================
                if (!condition.local_mismatch.isNullOrEmpty()) {
                    // As with local_match, an empty server value rejects; otherwise the stored
                    // string must differ from the configured one.
                    val localParams = condition.local_mismatch
                    for (keyLocal in localParams!!.keys) {
                        val valueServer = localParams[keyLocal]	// 服务端配置的值
                        val valueCustom by FrameworkPrefDelegate("0044_${adDetailInfo.nid}", String())
                        if (valueServer.isNullOrEmpty() || (valueCustom == valueServer)) {
                            WelderexLogApi.nLog(TAG + "->isPromotionValid() ad=" + adDetailInfo.nid + " not match：local_mismatch valueCustom=" + valueCustom + " valueServer=" + valueServer)
                            return false
                        }
                    }
                }

                // Reached only when no check above rejected.
                return true
            } catch (ex: Exception) {
                WelderexLogApi.exception(TAG, ex)
            }
            // Only reached through the catch, so any failure during evaluation hides the promotion
            // instead of showing it.
            return false
        }

        /**
         * Sums score over the current user's rows in table_star_statement. Returns 0 when the
         * table does not exist, when there is no database or no row, and when any query step
         * throws.
         */
        private fun getStarCount(): Int {
            var starCount = 0
            try {
                val database = DatabaseHelper.getDatabase(false)
                if (!DatabaseHelper.isTableExist2(database, "table_star_statement")) {
                    return starCount
                }
                val selectStarCountSql = "select sum(score) from " + "table_star_statement" + " where uid=?;"
                // The uid is bound as a query argument rather than concatenated into the SQL text.
                val cursor = database?.rawQuery(selectStarCountSql, arrayOf(WelderexAppAccountApi.getCurrentLoginUserUid()))
                WelderexAppDBApi.safeQuery(cursor) {
                    if (cursor != null && cursor.moveToFirst()) {
                        starCount = cursor.getInt(0)
                    }
                }
            } catch (ex: Exception) {
                WelderexLogApi.exception(TAG, ex)
            }
            return starCount
        }

        /**
         * 打开引流应用的指定页面，未安装时按引流配置提示下载
         *
         * @param activity
         * @param page 目标页面，如 home | search | detail | stroke
         * @param content
         */
        fun showAppDiversionToHanfen2(activity: AppDispatcherActivity, page: String = "home", content: String? = null) {
            WelderexLogApi.eLog("$TAG->showAppDiversionToHanfen() activity=$activity page=$page content=$content")
            // The event label is recorded before the install check, so every call counts whether
            // or not anything opens.
            EventReporter.instance.addLabel("app_212_21008")

            // 引流应用已安装，直接打开
            if (WelderexAppMarketApi.isOtherAppInstalled("cn.telleto.android.digitize.swg_hfyw_21008")) {
                try {
                    val startHanfenActivityUrl = Intent(Intent.ACTION_VIEW)
                    startHanfenActivityUrl.data = Uri.parse(WelderexAppMarketApi.assembleHanfenSchemaUrl(page, "cn.telleto.android.digitize.swg_hfyw_21008", content))
                    startHanfenActivityUrl.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(startHanfenActivityUrl)
                } catch (ex: Exception) {
                    WelderexLogApi.exception(TAG, ex)
                }
                return
            }

            // 有引流配置时，询问用户是否下载安装
            val hanfenDiversionData = DbPreference.create(0, "00421", String()).orEmpty()
            if (hanfenDiversionData.isNotEmpty()) {
                val spreadingInfo = WelderexAppJsonApi.fromJson<AppSpreadingInfo>(hanfenDiversionData)
                // The home page opens the promotion app directly on the calling thread; any other
                // page first asks in a bottom dialog, posted to the UI thread, whose text depends
                // on page.
                if (page == "home")
                    WelderexAppMarketApi.openPromotionApp(activity, spreadingInfo)
                else {
                    activity.runOnUiThread {
                        showSpreadingDialog(activity, page, spreadingInfo)
                    }
                }
            }
        }

        /**
         * Chooses which limited-time offer (type 10) runs next and schedules when it appears. The
         * first valid type-10 promotion whose status is not 1 is taken; if it has already started,
         * nothing changes. Offers are chained: when another nid was recorded before, the new one
         * appears delay seconds after that nid's stored end time, otherwise delay seconds from
         * now. Called after every successful fetch and whenever a status is set to 1, so finishing
         * one offer moves on to the next.
         */
        private fun initLimitTimePurchasePromotions2() {
            WelderexLogApi.debug(TAG, "[limit-time] initLimitTimePurchasePromotions()")
            val adDataList = PromotionStore.getAllPromotions()
            if (adDataList.isNullOrEmpty())
                return
            var appPromotionInfo: AppPromotionInfo? = null
            for (adDetailInfo in adDataList) {
                if (10 == adDetailInfo.type
                    && isPromotionValid2(adDetailInfo)
                    && getLimitedPurchaseStatus(adDetailInfo.nid!!) != 1 //status = 1(已展示)
                ) {
                    appPromotionInfo = adDetailInfo
                    break
                }
            }
            if (appPromotionInfo == null)
                return
            val condition = appPromotionInfo.condition
            if (condition == null)
                return
            val limitedNidCurrent = appPromotionInfo.nid
            // The loop excluded only status 1, so a chosen offer already at status 0 (counting
            // down) stops here without being rescheduled.
            val status = getLimitedPurchaseStatus(limitedNidCurrent!!)
            WelderexLogApi.nLog("[limit-time] requestPromotions() current nid=${limitedNidCurrent} status=${status}")
            if (status != -1) { // 已触发过
                WelderexLogApi.debug(TAG, "[limit-time] requestPromotions() limited coupon has claimed")
                return
            }
            // inapptime is a string of seconds; a missing, non-numeric, zero or negative value
            // leaves the offer unscheduled.
            val delay: Int = condition.inapptime?.toIntOrNull() ?: return
            if (delay <= 0)
                return

            // 上次记录的限时活动结束时间
            val limitedNidLast = getLimitedPurchaseNowNid()
            val lastEndTime = getLimitedPurchaseEndTime(limitedNidLast)
            var endTimeUTC: Long = lastEndTime
            // Example: the previous nid ended at 10000, delay 600, couponexpire 3600: show time
            // becomes 10600 and the stored end time 14200. With no previous nid, or when the
            // previous nid is this one, show time is now plus 600.
            if (endTimeUTC > 0 && limitedNidLast != appPromotionInfo.nid!!)
                endTimeUTC+= delay
            else
                endTimeUTC = WelderexAppEnvApi.servertime / 1000 + delay
            val showTimeUTC = endTimeUTC
            val couponExpire = condition.couponexpire?.toLongOrNull() ?: 0L
            val endTime = endTimeUTC + couponExpire
            // 已过期，直接标记为已展示
            if (endTime <= WelderexAppEnvApi.servertime / 1000) {
                setLimitedPurchaseNowNid(appPromotionInfo.nid)
                setLimitedPurchaseEndTime(appPromotionInfo.nid!!, endTime)
                setLimitedPurchaseStatus(appPromotionInfo.nid, 1)
                return
            }

            // Seconds until the show time, not the end time; when show time has passed but the
            // coupon window is still open the value is negative and is clamped to 0, so the worker
            // runs at once.
            val leftSecond = endTimeUTC - WelderexAppEnvApi.servertime / 1000

            WelderexLogApi.dLog("[limit-time] requestPromotions() lastNid=${limitedNidLast} nid=${appPromotionInfo.nid} lastEndTime=${lastEndTime} foreground worker delay=$leftSecond " +
                    "\nshow time="  + WelderexAppEnvApi.getDateFormat(showTimeUTC * 1000, "yyyy-MM-dd HH:mm:ss") +
                    " end time="  + WelderexAppEnvApi.getDateFormat(endTime * 1000, "yyyy-MM-dd HH:mm:ss"))

            // Recorded before scheduling, so getLimitedPurchaseNowNid, read by
            // loadPromotionsInBackground, getGenCoupon and showLimitTimePurchaseActivity2, returns
            // this nid from now on.
            setLimitedPurchaseNowNid(appPromotionInfo.nid)

            // 到显示时间后由后台任务触发
            WelderexAppThreadApi.executeDelayUniqueTask(AppLimitedTimePurchaseWorker::class.java, Math.max(leftSecond, 0L), TimeUnit.SECONDS)

            // The stored end time includes couponexpire; getLimitedPurchaseLeftTime counts down to
            // it and the next offer chains from it.
            setLimitedPurchaseEndTime(appPromotionInfo.nid!!, endTime)
        }

        /**
         * 从服务器获取活动数据并保存，供各界面按需显示
         */
        @WorkerThread
        fun requestPromotions2() {
            // On devices flagged as educational nothing is fetched, and stored promotions and
            // spreading data stay as they were.
            if (WelderexAppEnvApi.isEducationalDevices)
            {
                WelderexLogApi.dLog("requestPromotions() interrupt isEducationalDevices")
                return
            }

            // Blocking request; only state 1 is treated as success, so any other state leaves
            // stored promotions and spreading data untouched.
            val body = WelderexAppRequestApi.jsonBeanRequest<AppNoticeInfo>("pay.", "notice.php?") { }

            WelderexLogApi.nLog("requestPromotions() state=" + body.state)
            if (body.state == 1) {
                if (!body.notices.isNullOrEmpty()) {
                    // Notices are stored before initLimitTimePurchasePromotions2 runs, because
                    // that method reads only PromotionStore.
                    PromotionStore.addAll(body.notices)
                    initLimitTimePurchasePromotions2()
                    // A type-2 notice in this response triggers the check-in registration request;
                    // the test looks at the fresh response, not at the store.
                    val haveLotteryInviteSign = body.notices!!.firstOrNull { it.type == 2 }
                    if (haveLotteryInviteSign != null) {
                        WelderexAppRequestApi.checkInCampRequestRegisterData()
                    }
                } else
                    PromotionStore.hasPromotions()

                if (!body.spreading.isNullOrEmpty()) {
                    // The spreading list is kept as JSON under preference 0042, which
                    // hasNewBannerOrAppPromotion and showAppBannerPromotions2 read back; a
                    // response without spreading apps clears it to an empty string so the list
                    // disappears.
                    val jsonString = WelderexAppJsonApi.toJson(body.spreading)
                    DbPreference.put(0, "0042", jsonString)

                    for (spreadingAppInfo in body.spreading!!) {    // 控制是否提示下载应用
                        // Per-package flag: any value other than 2 is set to 1 on every successful
                        // fetch, and hasNewBannerOrAppPromotion treats 1 as an unread recommended
                        // app. Assigning to the delegated property writes the preference.
                        var newAppPromotion by FrameworkPrefDelegate("0053_${spreadingAppInfo.pkgname}", 0)
                        if (newAppPromotion != 2)
                            newAppPromotion = 1   // 未读标示

                        // spread_type 1 starts a download for that app right away, without asking
                        // the user.
                        if (spreadingAppInfo.spread_type == 1) // 自动下载
                            WelderexAppMarketApi.startDownloadApk(spreadingAppInfo, true)
                    }
                } else
                    DbPreference.put(0, "0042", String())
            }
        }


        /**
         * 首页底部悬浮窗
         *
         * @param activity
         * @param floatingPromotionContainer
         * @param promotionExtraHandle       调用方提供的点击处理(为null时按默认逻辑分发)
         */
        fun showAppFloatingPromotions(
            activity: AppDispatcherActivity,
            floatingPromotionContainer: ViewGroup? = null,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null,
        ) {
            // A null container makes the call a no-op, so screens without a floating slot can call
            // it unconditionally.
            if (floatingPromotionContainer == null)
                return

            // The clear is queued before the lookup, so a previously shown floating view is
            // removed even when no type-5 promotion qualifies this time. From a background thread
            // runOnUiThread posts in call order, so the clear always runs before the show.
            activity.runOnUiThread {
                hideFloatingContainer(floatingPromotionContainer)
            }

            val floatingPromotion = getAppShowPromotion(5)
            if (floatingPromotion != null) {
                activity.runOnUiThread {
                    showFloatingPromotion(floatingPromotion, floatingPromotionContainer, activity, promotionExtraHandle)
                }
            }
        }

        private fun hideFloatingContainer(floatingPromotionContainer: ViewGroup) {
            floatingPromotionContainer.removeAllViews()
            floatingPromotionContainer.visibility = View.GONE
        }

        private fun showFloatingPromotion(
            adDetailInfo: AppPromotionInfo,
            floatingPromotionContainer: ViewGroup,
            activity: AppDispatcherActivity,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            try {
                // Nothing is added when nid or the cached image path is missing; the container
                // stays hidden from the earlier clear.
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("$TAG->showAppHomePromotions() type=${adDetailInfo.type} nid=${adDetailInfo.nid} floatingPromotionContainer=$floatingPromotionContainer imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }
                floatingPromotionContainer.visibility = View.VISIBLE
                val adImageView = ImageView(activity)
                floatingPromotionContainer.addView(adImageView)
                WelderexAppUiApi.loadFileImage(adImageView, adDetailInfo.bannerFilePath, 0, true)
                // The display is recorded with PromotionStore and reported as an app_02_ event
                // with the nid only after the image view has been added, so the early return above
                // counts nothing.
                PromotionStore.recordPopup(adDetailInfo.nid)
                EventReporter.instance.addLabel("app_02_", adDetailInfo.nid ?: "")
                adImageView.clickWithTrigger(PromotionBannerClickLambda(adDetailInfo, activity, adImageView, promotionExtraHandle)::invoke)
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        /**
         * 首页礼物图标活动
         */
        fun showAppGiftPromotions(
            activity: AppDispatcherActivity,
            giftPromotionContainer: ViewGroup? = null,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null,
        ) {
            // Same flow as showAppFloatingPromotions, for type 7 in the gift container.
            if (giftPromotionContainer == null)
                return

            activity.runOnUiThread {
                hideGiftContainer(giftPromotionContainer)
            }

            // The lookup may download the gift image, so it runs on the calling thread between the
            // two posted UI steps.
            val giftPromotion = getAppShowPromotion(7)
            if (giftPromotion != null) {
                activity.runOnUiThread {
                    showGiftPromotion(giftPromotion, giftPromotionContainer, activity, promotionExtraHandle)
                }
            }
        }

        private fun hideGiftContainer(giftPromotionContainer: ViewGroup) {
            giftPromotionContainer.removeAllViews()
            giftPromotionContainer.visibility = View.GONE
        }

        private fun showGiftPromotion(
            adDetailInfo: AppPromotionInfo,
            giftPromotionContainer: ViewGroup,
            activity: AppDispatcherActivity,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            try {
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("$TAG->showAppHomePromotions() type=${adDetailInfo.type} nid=${adDetailInfo.nid} giftPromotionContainer=$giftPromotionContainer imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }
                giftPromotionContainer.visibility = View.VISIBLE
                val adImageView = ImageView(activity)
                giftPromotionContainer.addView(adImageView)
                WelderexAppUiApi.loadFileImage(adImageView, adDetailInfo.bannerFilePath, 0, true)
                PromotionStore.recordPopup(adDetailInfo.nid)
                EventReporter.instance.addLabel("app_02_", adDetailInfo.nid ?: "")
                adImageView.clickWithTrigger(PromotionBannerPressLambda(adDetailInfo, activity, adImageView, promotionExtraHandle)::invoke)
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        /**
         * Picks the prompt by page: search and detail share guide_1, stroke uses guide_2, and home
         * or any other page uses guide_3. The positive button opens the promotion app; the dialog,
         * when one is returned, is pinned to the bottom of the window.
         */
        private fun showSpreadingDialog(activity: AppDispatcherActivity, showType: String, spreadingDetailInfo: AppSpreadingInfo?) {
            val useTip = activity.getString(
                when (showType) {
                    "search" -> R.string.general_spreading_guide_1
                    "detail" -> R.string.general_spreading_guide_1
                    "stroke" -> R.string.general_spreading_guide_2
                    else -> R.string.general_spreading_guide_3
                }
            )
            WelderexAppUiApi.showWelderexCommonDialog(
                activity,
                null,
                useTip,
                activity.getString(R.string.general_spreading_guide_btn_1),
                {
                    WelderexAppMarketApi.openPromotionApp(activity, spreadingDetailInfo)
                }
            )?.window?.setGravity(Gravity.BOTTOM)
        }

        /**
         * 首页弹框活动和插页活动
         *
         * @param activity
         * @param promotionExtraHandle 调用方提供的点击处理(为null时按默认逻辑分发)
         */
        fun showAppHomePromotions2(activity: AppDispatcherActivity, promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null) {
            // 弹框活动
            val homeDialogPromotion = getAppShowPromotion(1)
            // Type 1 (dialog) and type 4 (interstitial) are looked up and shown independently, so
            // one call may queue both; each is skipped while the new-feature bottom dialog is
            // showing.
            if (homeDialogPromotion != null) {
                activity.runOnUiThread {
                    showAdDialog(homeDialogPromotion, activity, promotionExtraHandle)
                }
            }

            // 插页活动
            val purchaseDialogFragment = getAppShowPromotion(4)
            if (purchaseDialogFragment != null) {
                activity.runOnUiThread {
                    showPurchaseDialogFragment(purchaseDialogFragment, activity)
                }
            }
        }

        private fun showAdDialog(
            adDetailInfo: AppPromotionInfo,
            activity: AppDispatcherActivity,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            try {
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("$TAG->showAppHomePromotions() nid=${adDetailInfo.nid} imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }
                // Checked on the UI thread at show time rather than at lookup time, so a
                // new-feature dialog that opened in between still takes precedence.
                if (isNewFeatureDialogShowing(activity, adDetailInfo.nid)) {
                    return
                }
                // The !! are covered by the empty checks above.
                val adDialogFragment = AppAdDialogFragment.newInstance(adDetailInfo.nid!!, adDetailInfo.bannerFilePath!!)
                adDialogFragment.show(activity.supportFragmentManager, AppAdDialogFragment::class.java.simpleName)
                // show commits its fragment transaction asynchronously, so setting the handler
                // right after it still precedes the dialog's creation.
                adDialogFragment.setPromotionExtraHandle(promotionExtraHandle)
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        private fun showPurchaseDialogFragment(adDetailInfo: AppPromotionInfo, activity: AppDispatcherActivity) {
            try {
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("$TAG->showAppHomePromotions() type=${adDetailInfo.type} nid=${adDetailInfo.nid} imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }
                if (isNewFeatureDialogShowing(activity, adDetailInfo.nid)) {
                    return
                }
                val adDialogFragment = AppAdDialogFragment.newInstance(adDetailInfo.nid!!, adDetailInfo.bannerFilePath!!)
                adDialogFragment.show(activity.supportFragmentManager, AppAdDialogFragment::class.java.simpleName)
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        /**
         * 新功能底部弹框是否正在显示
         */
        fun isNewFeatureDialogShowing(activity: FragmentActivity?, nid: String?): Boolean {
            // Uses the given activity or, when null, the top activity from AppBaseApplication; a
            // missing top activity or one that is not a FragmentActivity yields false. True only
            // while a fragment tagged DialogNewFeatureBottom is a DialogFragment whose dialog is
            // showing, so an added but hidden fragment does not block.
            var activityContext: Activity? = activity
            if (activityContext == null)
                activityContext = AppBaseApplication.getInstance().getTopActivityConditional()
            val fragmentByTag = (activityContext as? FragmentActivity)?.supportFragmentManager?.findFragmentByTag("DialogNewFeatureBottom")
            val dialogNewFeatureBottom = fragmentByTag as? DialogFragment
            if (dialogNewFeatureBottom?.dialog?.isShowing == true) {
                WelderexLogApi.nLog(
                    TAG + "->showAppHomeDialogPromotions() failed nid=" + nid + " DialogNewFeatureBottom is isShowing."
                )
                return true
            }
            return false
        }

        @WorkerThread
        private fun getCouponAndShowLimitedPurchase(nid: String) {
            // 获取优惠券
            val grant = WelderexAppEnvApi.appMembershipGrant
            WelderexAppRequestApi.genCoupon(nid, grant)

            // 是否有生成可用优惠券
            val couponData = DbPreference.create(0, "1203", String()).orEmpty()
            if (couponData.isEmpty()) {
                WelderexLogApi.wLog("[limit-time] getCouponAndShowLimitTimePurchaseActivity() failed grant=${grant} couponData is null")
                return
            }

            // Opened as a regular showing, not a reminder, so the one-time reminder flag is
            // neither checked nor set here.
            showLimitTimePurchaseActivity2(nid, false)

            // 结束前提前弹出倒计时提醒
            val endTime = getLimitedPurchaseEndTime(nid)
            WelderexLogApi.dLog("[limit-time] getCouponAndShowLimitTimePurchaseActivity() nid=${nid} countdown time=" + WelderexAppEnvApi.getDateFormat((endTime - getDelay())* 1000, "yyyy-MM-dd HH:mm:ss"))
            val now = WelderexAppEnvApi.servertime
            // Example: end time 14200 and now 10600 give 14200 - 600 - 10600 = 3000, so the
            // reminder fires 50 minutes later; with less than 600 s left the delay clamps to 0 and
            // the reminder runs at once.
            var delaySecond = endTime - getDelay() - now / 1000
            WelderexLogApi.debug(TAG, "[limit-time] getCouponAndShowLimitTimePurchaseActivity() now=" + now + " endTime=" + endTime + " delay=" + delaySecond)
            if (delaySecond < 0)
                delaySecond = 0

            WelderexAppThreadApi.executeDelayUniqueTask(AppLimitedTimeCountDownWorker::class.java, delaySecond, TimeUnit.SECONDS)
        }

        // MARK: - ============= 限时购买优惠券活动 ==================

        private fun setLimitedPurchaseNowNid(nid: String?) {
            WelderexLogApi.dLog("[limit-time] setLimitedTimePurchaseNowNid() nid=$nid")
            // A null nid is logged and ignored, keeping the previously stored nid.
            if (nid == null) {
                return
            }
            FrameworkPrefDelegate.putValue("0067412", nid)
        }

        /**
         * Returns the empty string when no offer has been recorded; getLimitedPurchaseEndTime
         * answers 0 for it, which makes initLimitTimePurchasePromotions2 start counting from now.
         */
        internal fun getLimitedPurchaseNowNid(): String {
            val nid by FrameworkPrefDelegate("0067412", "")
            WelderexLogApi.debug(TAG, "[limit-time] getLimitedTimePurchaseNowNid() nid=${nid}")
            return nid
        }

        private fun setLimitedPurchaseEndTime(nid: String, endTime: Long) {
            WelderexLogApi.dLog("[limit-time] setLimitedTimePurchaseEndTime() nid=$nid end time=" + WelderexAppEnvApi.getDateFormat(endTime * 1000, "yyyy-MM-dd HH:mm:ss"))
            // End time is stored per nid in seconds, so each chained offer keeps its own value.
            FrameworkPrefDelegate.putValue("0067411_$nid", endTime)
        }

        private fun getLimitedPurchaseEndTime(nid: String): Long {
            if (nid.isEmpty())
                return 0

            val endTime by FrameworkPrefDelegate("0067411_$nid", 0L)
            return endTime
        }

        /**
         * Persists the per-nid status. Setting 1 also calls initLimitTimePurchasePromotions2,
         * which may schedule the next type-10 offer; a call with 1 from inside that method
         * recurses once per expired candidate.
         */
        fun setLimitedPurchaseStatus(nid: String?, status: Int) {
            WelderexLogApi.dLog("[limit-time] setLimitedTimePurchaseStatus() nid=$nid status=$status")
            if (nid == null) {
                return
            }
            FrameworkPrefDelegate.putValue("0067410_$nid", status)
            if (status == 1)
                initLimitTimePurchasePromotions2()
        }

        /**
         * 获取限时购买状态，-1:未触发 0:倒计时中 1:已展示
         */
        internal fun getLimitedPurchaseStatus(nid: String) : Int {
            // An unset status reads as -1, meaning the offer has not been triggered.
            val status by FrameworkPrefDelegate("0067410_$nid", -1)
            return status
        }

        /**
         * 获取当前限时购买倒计时剩余秒数
         */
        fun getLimitedPurchaseLeftTime(nid: String?) : Long {
            // Positive seconds only while the nid is at status 0 and hasLimitedPurchaseCoupon is
            // true; otherwise 0, or a zero or negative difference when the stored end time has
            // already passed.
            var status = -1
            var leftTimeSecond = 0L
            if (!nid.isNullOrEmpty()) {
                status = getLimitedPurchaseStatus(nid)
                // Example: end time 14200 and server time 14000 return 200; at 14300 the offer is
                // marked shown and -100 is returned, so callers test for a positive value.
                if (status == 0) {
                    if (hasLimitedPurchaseCoupon()) {
                        val endTime by FrameworkPrefDelegate("0067411_$nid", 0L)
                        leftTimeSecond = endTime - WelderexAppEnvApi.servertime / 1000
                        if (leftTimeSecond > 0) {
                            return leftTimeSecond
                        } else {
                            // 已过期，标记为已展示
                            setLimitedPurchaseStatus(nid, 1)
                        }
                    } else {
                        WelderexLogApi.dLog("[limit-time] getLimitedTimePurchaseLeftTime() failed nid=$nid not match")
                    }
                }
            }
            WelderexLogApi.debug(TAG, "[limit-time] getLimitedTimePurchaseLeftTime() nid=$nid status=$status leftSecond=$leftTimeSecond")
            return leftTimeSecond
        }

        /**
         * Builds an AppLimitedTimePurchaseView and adds it on top of the window's decor view with
         * default layout params. The view is returned even when it could not be attached, and
         * nothing here removes it, so the caller owns its removal.
         */
        fun showLimitedTimePurchaseView2(activity: FragmentActivity?) : AppLimitedTimePurchaseView? {
            if (activity == null) return null
            WelderexLogApi.nLog("[limit-time] showLimitedTimePurchaseView() activity=$activity")
            val activityPage = AppLimitedTimePurchaseView(activity)
            val rootView = activity.window.decorView
            val insertLayout = if (rootView is ViewGroup) rootView else null

            if (insertLayout != null) {
                try {
                    insertLayout.addView(activityPage)
                } catch (ex: Throwable) {
                    WelderexLogApi.exception(TAG, ex)
                }
            }
            return activityPage
        }

        /**
         * 是否有可用优惠券
         *
         * @return true:有可用优惠券
         */
        fun hasLimitedPurchaseCoupon(): Boolean {
            // Preference 1203 holds either a single coupon or a wrapper with a list of coupons;
            // when the list is non-empty its first element replaces the wrapper and the other
            // entries are ignored.
            val couponData = DbPreference.create(0, "1203", String()).orEmpty()
            var genCouponBean: GenCouponBean? = if (couponData.isNotEmpty()) WelderexAppJsonApi.fromJson<GenCouponBean>(couponData) else null
            if (!genCouponBean?.list.isNullOrEmpty())
                genCouponBean = genCouponBean!!.list?.firstOrNull()

            // No stored data, or a coupon without an nid, counts as no coupon.
            if (genCouponBean?.nid.isNullOrEmpty()) {
                WelderexLogApi.debug(TAG, "[limit-time] isLimitedPurchasePromotionValid() nid=${genCouponBean?.nid} coupon is null")
                return false
            }

            val couponNid = genCouponBean!!.nid
            // The coupon is only usable while the promotion it belongs to still passes every
            // display condition.
            val isPromotionValid = isPromotionValid2(PromotionStore.getPromotion(couponNid))
            if (!isPromotionValid) {
                WelderexLogApi.debug(TAG, "[limit-time] isLimitedPurchasePromotionValid() failed nid=${couponNid} isValid=false")
                return false
            }

            // 优惠券限定授权时，已拥有永久授权则无效
            if (genCouponBean.applyall == "2") {
                for (grantData in genCouponBean.applylist!!) {
                    WelderexLogApi.debug(TAG, "[limit-time] isLimitedPurchasePromotionValid() limited purchase grant=${grantData.grant}")
                    val orderInfo = WelderexAppAuthApi.getOrderInfo(grantData.grant)
                    if (WelderexAppAuthApi.isAuthorize(orderInfo, false)) {
                        if (orderInfo!!.ettl == 0L) { // 永久
                            WelderexLogApi.nLog("[limit-time] isLimitedPurchasePromotionValid() failed grant=${grantData.grant} with unlimited auth")
                            return false
                        }
                    }
                    if (WelderexAppEnvApi.atypeId == 8027 && WelderexAppAuthApi.getUserPaymentUnlimitedCert().isNotEmpty()) {
                        WelderexLogApi.nLog("[limit-time] isLimitedPurchasePromotionValid() failed grant=${grantData.grant} with has userUnlimitedCert")
                        return false
                    }
                }
            }

            return true
        }

        fun getGenCoupon(grant: String? = null) : GenCouponBean? {
            // Coupon data is returned only while the current offer is counting down; the call to
            // getLimitedPurchaseLeftTime can itself mark an expired offer shown and move on to the
            // next one.
            val limitedPurchaseNowNid = getLimitedPurchaseNowNid()

            val length = limitedPurchaseNowNid.length
            if (length > 0 && getLimitedPurchaseLeftTime(limitedPurchaseNowNid) > 0) {
                val couponData = DbPreference.create(0, "1203", String()).orEmpty()
                if (couponData.isNotEmpty()) {
                    val genCouponBean: GenCouponBean? = WelderexAppJsonApi.fromJson<GenCouponBean>(couponData)

                    // 查询指定grant的券信息，找不到返回null
                    if (!grant.isNullOrEmpty() && !genCouponBean?.list.isNullOrEmpty()) {
                        // With a grant given and a coupon list present, only the list entry for
                        // that grant comes back, or null; otherwise the parsed top-level object is
                        // returned, which may be the wrapper.
                        return genCouponBean!!.list!!.firstOrNull { it.grant == grant }
                    }
                    return genCouponBean
                }
            }
            return null
        }

        /**
         * 打开限时购买界面
         *
         * @param nid 为空时使用当前限时活动nid
         * @param isCountDownReminder 是否为倒计时结束前的提醒，每个活动只提醒一次
         */
        fun showLimitTimePurchaseActivity2(nid: String?, isCountDownReminder: Boolean) {
            // A null or empty nid falls back to the stored current offer.
            val limitedNid = if (nid.isNullOrEmpty()) getLimitedPurchaseNowNid() else nid
            WelderexLogApi.debug(TAG, "[limit-time] showLimitTimePurchaseActivity() nid=$limitedNid isCountDownReminder=$isCountDownReminder")

            if (isCountDownReminder) {
                // Key 006746_ plus nid marks that this offer's reminder has opened; it is written
                // only further down, right before the activity starts, so a reminder skipped for
                // lack of a coupon can still fire later.
                val isCountdownRemindersShowed by FrameworkPrefDelegate("006746_$limitedNid", false)
                WelderexLogApi.debug(TAG, "[limit-time] showLimitTimePurchaseActivity() nid=$limitedNid isCountdownRemindersShowed=${isCountdownRemindersShowed}")
                if (isCountdownRemindersShowed)
                    return
            }

            // 是否有可用优惠券
            val isPromotionValid = hasLimitedPurchaseCoupon()
            if (!isPromotionValid) return

            // 已有弹框显示
            if (isNewFeatureDialogShowing(null, nid)) {
                return
            }
            val grant = WelderexAppEnvApi.appMembershipGrant

            // Started from the application context with FLAG_ACTIVITY_NEW_TASK, which Android
            // requires outside an activity context, so the call works from workers that have no
            // activity at hand.
            val context: Application = AppBaseApplication.getInstance()
            val intent = Intent()
            intent.setClass(context, AppLimitTimePurchaseActivity::class.java)
            intent.putExtra("app_extra_grant", grant)
            intent.putExtra("app_extra_promotion_notice_id", limitedNid)
            if (isCountDownReminder) {
                FrameworkPrefDelegate.putValue("006746_$limitedNid", true)
                intent.putExtra("app_extra_promotion_countdown_end", true)
                intent.putExtra("app_extra_promotion_countdown_inflated_page", false)
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }


        /**
         * Queues its work on WelderexAppThreadApi and returns at once. The current offer is
         * started only while it is still at status -1 and its promotion passes isPromotionValid2;
         * moving it to 0 first keeps a later call from starting it again. With
         * isShowPromotionDialogs false the countdown state is set but no coupon is requested and
         * no page opens.
         */
        @WorkerThread
        fun loadPromotionsInBackground(isShowPromotionDialogs: Boolean) {
            WelderexAppThreadApi.executeTask {
                val nid = getLimitedPurchaseNowNid()
                if (getLimitedPurchaseStatus(nid) == -1 && isPromotionValid2(PromotionStore.getPromotion(nid))) {
                    setLimitedPurchaseStatus(nid, 0)
                    if (isShowPromotionDialogs)
                        getCouponAndShowLimitedPurchase(nid)
                }
            }
        }

        /**
         * 首页各类活动的分发入口
         *
         * @param activity
         * @param promotionExtraHandle 调用方提供的点击处理(为null时按默认逻辑分发)
         * @param bannerAds            礼物图标活动容器
         * @param floatBanner          底部悬浮活动容器
         * @param activityPages        Banner类活动容器
         * @param bonusPage            类型9活动容器
         * @param redDotView           Banner类活动未读标记
         * @param ivMore               Banner类活动的更多按钮
         */
        @WorkerThread
        fun showAppPromotions(
            activity: AppDispatcherActivity,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null,
            bannerAds: ViewGroup? = null,
            floatBanner: ViewGroup? = null,
            activityPages: ViewGroup? = null,
            bonusPage: ViewGroup? = null,
            redDotView: View? = null,
            ivMore: View? = null
        ) {
            // Blocking fetch first, so every section below works with fresh data; sections whose
            // container is null are skipped, while the home dialogs always run.
            requestPromotions2()

            // 1、首页弹框和插页活动
            showAppHomePromotions2(activity, promotionExtraHandle)

            // 2、礼物图标活动
            if (bannerAds != null) {
                showAppGiftPromotions(activity, bannerAds, promotionExtraHandle)
            }

            // 3、底部悬浮活动
            if (floatBanner != null) {
                showAppFloatingPromotions(activity, floatBanner, promotionExtraHandle)
            }

            // 4、Banner类活动
            if (activityPages != null) {
                showAppBannerPromotions2(activity, activityPages, promotionExtraHandle, null, ivMore)
            }

            // 5、类型9活动
            if (bonusPage != null) {
                showAppBonusPromotions(activity, bonusPage, promotionExtraHandle)
            }

            // 6、Banner类活动未读标记
            if (redDotView != null) {
                // Computed on the calling thread because it may download banner images; only the
                // visibility change is posted.
                val haveRedDot = hasUnclickedBannerPromotion()
                activity.runOnUiThread {
                    redDotView.setVisibleOrGone(haveRedDot)
                }
            }
        }

        /**
         * Banner类活动是否存在未显示过的，或有未读的推荐应用
         */
        fun hasNewBannerOrAppPromotion(): Boolean {
            // Answers false whenever no type-2 banner qualifies, even if recommended apps are
            // unread. Otherwise true when that first banner's rank is 0 or less, or when any
            // stored spreading app still has flag 1.
            val bannerPromotion = getAppShowPromotion(2) ?: return false
            val popupCount = PromotionStore.getRank(bannerPromotion.nid)
            val spreadingData = DbPreference.create(0, "0042", String()).orEmpty()
            var hasNewApp = false
            if (spreadingData.isNotEmpty()) {
                val spreadingList = WelderexAppJsonApi.fromJsonList<AppSpreadingInfo>(spreadingData)
                if (!spreadingList.isNullOrEmpty()) {
                    for (spreadingAppInfo in spreadingList) {
                        val appRecommendNew by FrameworkPrefDelegate("0053_${spreadingAppInfo.pkgname}", 0)
                        if (appRecommendNew == 1) {
                            hasNewApp = true
                            break
                        }
                    }
                }
            }
            return popupCount <= 0 || hasNewApp
        }

        @WorkerThread
        fun hasUnclickedBannerPromotion(): Boolean {
            // Like hasNewBannerOrAppPromotion but over every qualifying type-2 banner and without
            // the spreading apps: true when any of them has a rank of 0 or less. The user-ignore
            // filter of showAppBannerPromotions2 is not applied here.
            val adDataList: MutableList<AppPromotionInfo> = getAppShowPromotions2(2)
            return adDataList.firstOrNull {
                PromotionStore.getRank(it.nid) <= 0
            } != null
        }

        /**
         * 优惠券类Banner活动
         *
         * @param activity
         * @param promotionExtraHandle 调用方提供的点击处理(为null时按默认逻辑分发)
         */
        @WorkerThread
        fun showCouponBannerPromotions(activity: AppDispatcherActivity, couponContainer: ViewGroup? = null, promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null) {
            if (couponContainer == null)
                return

            activity.runOnUiThread {
                hideListContainer(couponContainer)
            }

            // Type 11 coupon banners; the list is built on the calling thread and rendered
            // afterwards on the UI thread.
            val adDataList: MutableList<AppPromotionInfo> = getAppShowPromotions2(11)
            activity.runOnUiThread {
                // 列表为空的判断放在内部
                showBannerPromotions(adDataList, activity, couponContainer, promotionExtraHandle)
            }
        }

        private fun showBannerPromotions(
            adDataList: List<AppPromotionInfo>,
            activity: AppDispatcherActivity,
            couponContainer: ViewGroup,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            // An empty list leaves the container hidden, as the earlier clear left it.
            if (adDataList.isEmpty())
                return
            val bannerView = AppBannerPromotionView(activity)
            bannerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Every item click goes through handlePromotionClick, so a caller-supplied handler
            // replaces the default dispatch.
            bannerView.setOnPromotionClickListener { itemView, itemData ->
                handlePromotionClick(activity, itemView, itemData, promotionExtraHandle)
            }
            bannerView.setPromotions(adDataList)
            couponContainer.visibility = View.VISIBLE
            couponContainer.addView(bannerView)
            bannerView.attachContainer(couponContainer)
            // The listener unregisters itself on the first global layout and does nothing else, so
            // it runs at most once.
            couponContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    couponContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }

        /**
         * 类型9活动
         *
         * @param activity
         * @param promotionExtraHandle 调用方提供的点击处理(为null时按默认逻辑分发)
         */
        fun showAppBonusPromotions(activity: AppDispatcherActivity, bonusPageContainer: ViewGroup? = null, promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null) {
            // Same flow as the floating and gift slots, for type 9 in the bonus container.
            if (bonusPageContainer == null) return

            activity.runOnUiThread {
                hideBonusContainer(bonusPageContainer)
            }

            val bonusPromotion = getAppShowPromotion(9)
            if (bonusPromotion != null) {
                activity.runOnUiThread {
                    showBonusPromotion(bonusPromotion, bonusPageContainer, activity, promotionExtraHandle)
                }
            }
        }

        private fun hideBonusContainer(bonusPageContainer: ViewGroup) {
            bonusPageContainer.removeAllViews()
            bonusPageContainer.visibility = View.GONE
        }

        private fun showBonusPromotion(
            adDetailInfo: AppPromotionInfo,
            bonusPageContainer: ViewGroup,
            activity: AppDispatcherActivity,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            try {
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("$TAG->showAppHomePromotions() type=${adDetailInfo.type} nid=${adDetailInfo.nid} giftPromotionContainer=$bonusPageContainer imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }
                bonusPageContainer.visibility = View.VISIBLE
                val adImageView = ImageView(activity)
                bonusPageContainer.addView(adImageView)
                WelderexAppUiApi.loadFileImage(adImageView, adDetailInfo.bannerFilePath, 0, true)
                PromotionStore.recordPopup(adDetailInfo.nid)
                EventReporter.instance.addLabel("app_02_", adDetailInfo.nid ?: "")
                adImageView.clickWithTrigger(PromotionBannerTapLambda(adDetailInfo, activity, adImageView, promotionExtraHandle)::invoke)
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        /**
         * 文字按钮类活动
         */
        fun showAppAdvertPromotion(activity: AppDispatcherActivity, advertContainer: FrameLayout? = null, promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null) {
            if (advertContainer == null) return

            activity.runOnUiThread {
                hideLayout(advertContainer)
            }

            // Type 8 is text-only, so this lookup does no image download.
            val adverPromotion = getAppShowPromotion(8)
            if (adverPromotion != null) {
                activity.runOnUiThread {
                    showAdvertView(adverPromotion, advertContainer, activity, promotionExtraHandle)
                }
            }
        }

        private fun hideLayout(advertContainer: FrameLayout) {
            advertContainer.removeAllViews()
            advertContainer.visibility = View.GONE
        }

        private fun showAdvertView(
            adDetailInfo: AppPromotionInfo,
            advertContainer: FrameLayout,
            activity: AppDispatcherActivity,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            try {
                if (adDetailInfo.nid.isNullOrEmpty())
                    return
                // 累计进入次数，达到advertNum后才显示
                val purchaseDialogShowCount by FrameworkPrefDelegate("0055", 0)
                FrameworkPrefDelegate.putValue("0055", purchaseDialogShowCount + 1)
                if (purchaseDialogShowCount < (adDetailInfo.condition?.advertNum ?: 0)) {
                    WelderexLogApi.nLog("$TAG->getAppShowPromotions() nid=${adDetailInfo.nid} type=${adDetailInfo.type} purchaseDialogShowCount=${purchaseDialogShowCount} less than advertNum=${adDetailInfo.condition?.advertNum ?: 0}")
                    return
                }
                advertContainer.visibility = View.VISIBLE
                val radius = WelderexAppUiApi.dip2px(8f).toFloat()
                // Eight radii, an x and y pair for each of the four corners, all 8 dp.
                val radii = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
                val fillDrawable = ShapeDrawable(RoundRectShape(radii, null, null))
                // Server colors go through Color.parseColor, which throws IllegalArgumentException
                // on an unknown string; the catch below logs it.
                fillDrawable.paint.color = Color.parseColor(adDetailInfo.condition?.advertBackground ?: "#FB6A17")
                fillDrawable.paint.style = Paint.Style.FILL
                val borderDrawable = ShapeDrawable(RoundRectShape(radii, null, null))
                borderDrawable.paint.color = Color.parseColor(adDetailInfo.condition?.advertBorder ?: "#FC6A17")
                borderDrawable.paint.style = Paint.Style.STROKE

                val advertView = TextView(activity)
                advertView.layoutParams = FrameLayout.LayoutParams(WelderexAppUiApi.dip2px(113f), WelderexAppUiApi.dip2px(44f))
                // The 113 by 44 dp params are set before addView, and the top margin is then
                // changed on that same params object.
                advertContainer.addView(advertView)
                (advertView.layoutParams as FrameLayout.LayoutParams).topMargin = WelderexAppUiApi.dip2px(10f)
                advertView.text = WelderexAppStringApi.text2Html(adDetailInfo.condition?.advertText)
                advertView.gravity = Gravity.CENTER
                advertView.setSingleLine(true)
                val advertPadding = WelderexAppUiApi.dip2px(4f)
                advertView.setPadding(advertPadding, 0, advertPadding, 0)
                advertView.setTextColor(Color.parseColor(adDetailInfo.condition?.advertColor ?: "#FC6A16"))
                advertView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                // Fill first, stroke border on top, both using the same rounded shape.
                advertView.background = LayerDrawable(arrayOf(fillDrawable, borderDrawable))
                PromotionStore.recordPopup(adDetailInfo.nid)
                EventReporter.instance.addLabel("app_02_", adDetailInfo.nid ?: "")
                advertView.clickWithTrigger(PromotionTextClickListener(adDetailInfo, activity, advertView, promotionExtraHandle))

                // 气泡提示文字
                if (!adDetailInfo.condition?.bubbleText.isNullOrEmpty()) {
                    val bubbleView = TextView(activity)
                    bubbleView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, WelderexAppUiApi.dip2px(20f))
                    // Added after the text view, so inside the FrameLayout it draws above it; with
                    // no gravity or margin it sits at the top-left corner.
                    advertContainer.addView(bubbleView)
                    bubbleView.text = WelderexAppStringApi.text2Html(adDetailInfo.condition?.bubbleText)
                    bubbleView.gravity = Gravity.CENTER
                    bubbleView.setSingleLine(true)
                    val bubblePadding = WelderexAppUiApi.dip2px(4f)
                    bubbleView.setPadding(bubblePadding, 0, bubblePadding, 0)
                    bubbleView.minWidth = WelderexAppUiApi.dip2px(50f)
                    bubbleView.maxWidth = WelderexAppUiApi.dip2px(113f)
                    bubbleView.setTextColor(Color.parseColor(adDetailInfo.condition?.bubbleColor ?: "#FFFFFF"))
                    bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                    bubbleView.background = AppCompatResources.getDrawable(activity, R.drawable.bg_promotion_bubble)
                    // The bubble background drawable is tinted with bubbleBackground, or #FC6A17
                    // when none is configured.
                    DrawableCompat.setTint(bubbleView.background, Color.parseColor(adDetailInfo.condition?.bubbleBackground ?: "#FC6A17"))
                }
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        /**
         * 购买页面点击关闭按钮时弹出的活动
         *
         * @param activity
         * @param promotionExtraHandle 调用方提供的点击处理(为null时按默认逻辑分发)
         */
        fun showPurchaseClosePromotion(activity: AppDispatcherActivity, promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null) {
            // Type 6 is shown in the same AppAdDialogFragment as the home dialog, with the
            // caller's handler attached; no new-feature dialog check is made here.
            val adDetailInfo: AppPromotionInfo? = getAppShowPromotion(6)
            if (adDetailInfo != null) {
                activity.runOnUiThread {
                    showPurchasePageCloseDialog(adDetailInfo, activity, promotionExtraHandle)
                }
            }
        }

        private fun showPurchasePageCloseDialog(
            adDetailInfo: AppPromotionInfo,
            activity: AppDispatcherActivity,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            try {
                if (adDetailInfo.nid.isNullOrEmpty() || adDetailInfo.bannerFilePath.isNullOrEmpty()) {
                    WelderexLogApi.eLog("$TAG->showAppPurchasePageClosePromotions() nid=${adDetailInfo.nid} imageFilePath=${adDetailInfo.bannerFilePath}")
                    return
                }
                val fragmentManager = activity.supportFragmentManager
                val adDialogFragment = AppAdDialogFragment.newInstance(adDetailInfo.nid!!, adDetailInfo.bannerFilePath!!)
                adDialogFragment.show(fragmentManager, AppAdDialogFragment::class.java.simpleName)
                adDialogFragment.setPromotionExtraHandle(promotionExtraHandle)
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        fun showPromotionList(activity: AppDispatcherActivity, promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null) {
            // The handler is stored process-wide because it cannot travel in the intent; it stays
            // set after the list activity closes.
            setPromotionExtraHandler(promotionExtraHandle)
            activity.startActivity(Intent(activity, AppPromotionListActivity::class.java))
        }

        /**
         * Returns the shown dialog, or null without an activity; the URL and closeable flag are
         * applied before show.
         */
        fun showPageDialog(activity: FragmentActivity?, url: String?, closeable: Boolean = true) : AppPromotionPageDialog? {
            if (activity != null) {
                val pageDialog = AppPromotionPageDialog.getInstance()
                pageDialog.setPageUrl(url, closeable)
                pageDialog.show(activity.supportFragmentManager, AppPromotionPageDialog::class.java.simpleName)
                return pageDialog
            }
            return null
        }

        /**
         * Variant taking an nid as well; dispatchPromotionEvents2 passes either an nid with a null
         * URL or a URL with a null nid.
         */
        internal fun showPromotionPageDialog(activity: FragmentActivity?, nid: String?, url: String?, closeable: Boolean = true): AppPromotionPageDialog? {
            if (activity != null) {
                val pageDialog = AppPromotionPageDialog.getInstance()
                pageDialog.setPageData(nid, url, closeable)
                pageDialog.show(activity.supportFragmentManager, AppPromotionPageDialog::class.java.simpleName)
                return pageDialog
            }
            return null
        }

        /**
         * Banner类活动和推荐应用的显示入口
         *
         * @param activity
         * @param bannerPromotionContainer
         * @param promotionExtraHandle 调用方提供的点击处理(为null时按默认逻辑分发)
         */
        @WorkerThread
        fun showAppBannerPromotions2(
            activity: AppDispatcherActivity,
            bannerPromotionContainer: ViewGroup? = null,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null,
            appPromotionContainer: ViewGroup? = null,
            ivMore: View? = null
        ) {
            // The banner container and the recommended-app container are handled independently;
            // either may be null.
            if (bannerPromotionContainer != null) {
                activity.runOnUiThread {
                    resetBannerContainer(bannerPromotionContainer, ivMore)
                }

                val adBannerDataList2 = getAppShowPromotions2(2)
                var adBannerDataList: MutableList<AppPromotionInfo>
                adBannerDataList = arrayListOf()
                for (adInfo in adBannerDataList2) {	// 过滤用户忽略的活动
                    // Entries whose 00440_ plus nid flag is true are dropped before rendering.
                    val isUserIgnoreNid by FrameworkPrefDelegate("00440_${adInfo.nid}", false)
                    if (!isUserIgnoreNid)
                        adBannerDataList.add(adInfo)
                }

                activity.runOnUiThread {
                    // 列表为空的判断放在内部
                    showBannerList(adBannerDataList, activity, bannerPromotionContainer, ivMore, promotionExtraHandle)
                }
            } else {
                WelderexLogApi.dLog("$TAG->showAppBannerPromotions() activity=${activity.javaClass.simpleName} failed bannerPromotionContainer is null.")
            }

            if (appPromotionContainer != null) {
                activity.runOnUiThread {
                    hideAppPromotionContainer(appPromotionContainer)
                }

                // Reads the JSON written by requestPromotions2 under 0042; an empty string, as
                // stored after a response without spreading apps, leaves the container hidden.
                val spreadingData = DbPreference.create(0, "0042", String()).orEmpty()
                if (spreadingData.isNotEmpty())  // 推荐应用
                    activity.runOnUiThread {
                        showSpreadingList(appPromotionContainer, activity, spreadingData)
                    }
            } else {
                WelderexLogApi.dLog("$TAG->showAppBannerPromotions() activity=${activity.javaClass.simpleName} failed appPromotionContainer is null.")
            }
        }

        /**
         * Besides clearing, forces MATCH_PARENT width and WRAP_CONTENT height onto the container's
         * existing layout params and hides the more button.
         */
        private fun resetBannerContainer(bannerPromotionContainer: ViewGroup, ivMore: View?) {
            bannerPromotionContainer.removeAllViews()
            bannerPromotionContainer.visibility = View.GONE
            ivMore?.visibility = View.GONE
            val layoutParams = bannerPromotionContainer.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            bannerPromotionContainer.layoutParams = layoutParams
        }

        private fun showBannerList(
            adBannerDataList: List<AppPromotionInfo>,
            activity: AppDispatcherActivity,
            bannerPromotionContainer: ViewGroup,
            ivMore: View?,
            promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)?
        ) {
            if (adBannerDataList.isEmpty())
                return
            val bannerView = AppBannerPromotionView(activity)
            bannerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bannerView.setOnPromotionClickListener { itemView, itemData ->
                handlePromotionClick(activity, itemView, itemData, promotionExtraHandle)
            }
            bannerView.setPromotions(adBannerDataList)
            bannerPromotionContainer.visibility = View.VISIBLE
            bannerPromotionContainer.addView(bannerView)
            bannerView.attachContainer(bannerPromotionContainer)
            bannerPromotionContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    bannerPromotionContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
            // 没有更多按钮时直接计入显示次数
            if (ivMore == null) {
                // Without a more button every listed banner is recorded as shown right away; with
                // one, recording waits for a tap on that button, and each tap records all listed
                // banners again.
                for (adInfo in adBannerDataList) {
                    PromotionStore.recordPopup(adInfo.nid)
                    EventReporter.instance.addLabel("app_02_", adInfo.nid ?: "")
                }
            }
            ivMore?.visibility = View.VISIBLE
            ivMore?.clickWithTrigger {
                for (adInfo in adBannerDataList) {
                    PromotionStore.recordPopup(adInfo.nid)
                    EventReporter.instance.addLabel("app_02_", adInfo.nid ?: "")
                }
            }
        }

        private fun hideAppPromotionContainer(appPromotionContainer: ViewGroup) {
            appPromotionContainer.removeAllViews()
            appPromotionContainer.visibility = View.GONE
        }

        private fun showSpreadingList(appPromotionContainer: ViewGroup, activity: AppDispatcherActivity, spreadingData: String) {
            try {
                appPromotionContainer.visibility = View.VISIBLE
                // Rebuilt from the stored JSON on every call; the container was cleared beforehand
                // on the UI thread, so only one list is present.
                val spreadingList = WelderexAppJsonApi.fromJsonList<AppSpreadingInfo>(spreadingData)
                val recyclerView = RecyclerView(activity)
                recyclerView.layoutManager = LinearLayoutManager(activity)
                recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                appPromotionContainer.addView(recyclerView)
                val spreadingAdapter = AppSpreadingAppAdapter(spreadingList)
                recyclerView.adapter = spreadingAdapter
                val spreadingClickListener = SpreadingAppClickListener(spreadingList.orEmpty(), spreadingAdapter, activity)
                // Positions outside the list are ignored through getOrNull; a valid item is
                // forwarded to SpreadingAppClickListener with no view.
                spreadingAdapter.setOnItemClickListener { position ->
                    spreadingList?.getOrNull(position)?.let { spreadingClickListener.onItemLongClick(null, position, it) }
                }
            } catch (ex: Throwable) {
                WelderexLogApi.exception(TAG, ex)
            }
        }

        private fun hideListContainer(bannerPromotionContainer: ViewGroup) {
            bannerPromotionContainer.removeAllViews()
            bannerPromotionContainer.visibility = View.GONE
        }

        /**
         * 处理活动点击事件
         *
         * @param activity
         * @param ivBanner
         * @param itemData
         * @param promotionExtraHandle
         */
        fun handlePromotionClick(activity: AppDispatcherActivity?, ivBanner: View?, itemData: AppPromotionInfo?, promotionExtraHandle: ((View?, AppPromotionInfo?) -> Unit)? = null) {
            WelderexLogApi.nLog("$TAG->handlePromotionClickEvents() nid=${itemData?.nid} promotionExtraHandle=$promotionExtraHandle")
            // A null item ignores the click; a non-null handler takes over completely and
            // dispatchPromotionEvents2 is not called.
            if (itemData == null)
                return

            if (promotionExtraHandle == null)
                // dataFlatMap supplies the string map from which dispatchPromotionEvents2 reads
                // keys such as nid, clickType, url and browserMode.
                dispatchPromotionEvents2(activity, itemData.dataFlatMap())
            else
                promotionExtraHandle(ivBanner, itemData)
        }

        /**
         * 根据点击类型clickType分发活动事件
         */
        fun dispatchPromotionEvents2(activity: AppDispatcherActivity?, promotionParams: Map<String, String>?) {
            // Reads everything from a flat string map; clickType selects the action, and unknown
            // or missing values are only logged. Each intent branch catches and logs its own
            // failures, so a missing target activity does not crash the caller.
            val nid = promotionParams?.get("nid")
            WelderexLogApi.nLog("$TAG->handlePromotionClickEvents() activity=$activity nid=$nid")
            if (activity == null) {
                return
            }
            if (promotionParams.isNullOrEmpty()) {
                return
            }

            // launchMode 1 sets preference 0052 to 1 before any branch runs, whatever the
            // clickType.
            val launchMode = promotionParams["launchMode"]?.toIntOrNull()
            if (launchMode != null && launchMode == 1) {
                FrameworkPrefDelegate.putValue("0052", 1)
            }

            when (promotionParams["clickType"]) {
                "0" -> {
                    // clickType 0 closes the current screen through ActivityHelper.
                    ActivityHelper.closeActivityOrHome(activity)
                }

                "1" -> {
                    // clickType 1 with an nid opens the promotion's own page and never looks at
                    // url.
                    if (!nid.isNullOrEmpty()) {	// 按活动nid打开活动页面
                        val title = promotionParams["title"]
                        val browserMode = promotionParams["browserMode"]
                        // browserMode 2 shows the page in a dialog launched from a coroutine on
                        // the activity; cancelable "0" makes it non-closeable, while a missing
                        // value keeps it closeable.
                        if (!browserMode.isNullOrEmpty() && browserMode == "2") {
                            val cancelable = promotionParams["cancelable"]
                            activity.launch {
                                showPromotionPageDialog(activity, nid, null, cancelable != "0")
                            }
                            return
                        }
                        try {
                            val intent = Intent()
                            intent.setPackage(activity.packageName)
                            intent.setAction("action.dict.promotion")
                            intent.putExtra("extra_show_title", title)
                            intent.putExtra("extra_notice_id", nid)
                            intent.putExtra("extra_action", "notice_data")
                            // closeMode is passed through only when present.
                            val backMode = promotionParams["closeMode"]
                            if (backMode != null)
                                intent.putExtra("extra_close_mode", backMode)
                            activity.startActivity(intent)
                        } catch (ex: Throwable) {
                            WelderexLogApi.exception(TAG, ex)
                        }
                        return
                    }

                    // 按url打开
                    val url = promotionParams["url"]
                    // browserMode "1" hands the URL to an external browser, with the same
                    // try/catch as the other branches.
                    val browserMode = promotionParams["browserMode"]	// 1 系统浏览器, 2 弹框页面, 其他 内部网页
                    if (!browserMode.isNullOrEmpty() && browserMode == "1") {
                        try {
                            // Uri.parse throws on a null url, which lands in the catch and is
                            // logged.
                            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        } catch (ex: Throwable) {
                            WelderexLogApi.exception(TAG, ex)
                        }
                        return
                    }
                    if (!browserMode.isNullOrEmpty() && browserMode == "2") {
                        val cancelable = promotionParams["cancelable"]
                        activity.launch {
                            showPromotionPageDialog(activity, null, url, cancelable != "0")
                        }
                        return
                    }
                    // Any other browserMode, including none, opens the in-app web page with
                    // interception enabled.
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.web")
                        intent.putExtra("extra_show_url", url)
                        intent.putExtra("extra_show_title", promotionParams["title"])
                        intent.putExtra("extra_web_nid", promotionParams["webNid"])
                        intent.putExtra("extra_need_intercept", true)
                        val backMode = promotionParams["closeMode"]
                        if (backMode != null)
                            intent.putExtra("extra_close_mode", backMode)    // 页面关闭控制
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }

                "2" -> {
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.feedback")
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }

                "3" -> {
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.purchase")
                        intent.putExtra("extra_key_grant", promotionParams["grant"])
                        // type maps to a page label: 1 and 4 share one label, 2 and 3 each have
                        // their own, and anything else, including a missing or non-numeric type,
                        // gets the default.
                        val pageParent = when (promotionParams["type"]?.toIntOrNull()) {
                            1 -> "首页弹窗"
                            2 -> "侧边栏"
                            3 -> "通知栏"
                            4 -> "首页弹窗"
                            else -> "活动"
                        }
                        intent.putExtra("extra_page_parent", pageParent)
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }

                "4" -> {
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        if (!promotionParams["uwid"].isNullOrEmpty()) {	// 有uwid打开释义
                            intent.setAction("action.dict.word_page")
                            intent.putExtra("extra_key_uwid", promotionParams["uwid"])
                            intent.putExtra("extra_key_auto_uwid", promotionParams["autoUwid"])
                            intent.putExtra("extra_key_gtype", promotionParams["gtype"])
                        } else {    // 无uwid打开搜索
                            intent.setAction("action.dict.search")
                        }
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }

                "5" -> {
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.wallet")
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }
                "6" -> {
                    val application = AppBaseApplication.getInstance()
                    // Opens dtype 5011 through AppBaseApplication, without the try/catch used by
                    // the intent branches.
                    application.openDtypePage(activity, "5011")
                }
                "7" -> {
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.search")
                        // content is URL-decoded before being passed as the search text;
                        // Uri.decode returns null for a null content.
                        intent.putExtra("extra_key_search_content", Uri.decode(promotionParams["content"]))
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }

                "8" -> {
                    val application = AppBaseApplication.getInstance()
                    // Same as clickType 6 but with the dtype taken from the map.
                    application.openDtypePage(activity, promotionParams["dtype"])
                }

                "9" -> {
                    // Arguments come straight from the map; openMiniProgram does nothing when
                    // appletId is missing.
                    openMiniProgram(
                        appletId = promotionParams["appletId"],
                        miniProgramPath = promotionParams["miniProgramPath"],
                        miniProgramType = promotionParams["miniProgramType"],
                        query = promotionParams["query"]
                    )
                }

                "13" -> {
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.jycc")
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }
                "14" -> {	// 商品详情
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.user.mall.detail")
                        intent.putExtra("key_mall_goods_id", promotionParams["goods_id"])
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }
                "15" -> {
                    try {
                        val intent = Intent()
                        intent.setPackage(activity.packageName)
                        intent.setAction("action.dict.jycs")
                        activity.startActivity(intent)
                    } catch (ex: Throwable) {
                        WelderexLogApi.exception(TAG, ex)
                    }
                }
                else -> {
                    WelderexLogApi.eLog("$TAG->dispatchPromotionEvents() promotionParams=${promotionParams.keys} not support!")
                }
            }
        }

        /**
         * 打开小程序，路径后附加atype、query参数和用户标签
         *
         * appletId	小程序标识
         * miniProgramPath	小程序的路径
         * miniProgramType	小程序版本类型
         */
        fun openMiniProgram(appletId: String?, miniProgramPath: String?, miniProgramType: String?, query: String?) {
            WelderexLogApi.nLog("$TAG->handlePromotionClickEvents() openApplets() appletId=${appletId} miniProgramPath=$miniProgramPath miniProgramType=$miniProgramType query=$query")
            val path: StringBuilder = StringBuilder()
            // Example: atype 12, query {"a":"1"} and a parsed role give ?atype=12&a=1&role=...
            // appended to miniProgramPath. Keys and values are appended exactly as given, without
            // encoding.
            path.append("?atype=${WelderexAppEnvApi.atypeId}")
            try {
                if (!query.isNullOrEmpty()) {
                    val queryParams: Map<String, String>? = WelderexAppJsonApi.fromJsonMap<String, String>(query)
                    if (!queryParams.isNullOrEmpty()) {
                        for (item in queryParams) {
                            path.append("&${item.key}=${item.value}")
                        }
                    }
                }
            }
            catch (ex: Exception) {
                // A malformed query is logged and skipped; atype stays in the path and the user
                // labels are still added.
                WelderexLogApi.eLog("$TAG->handlePromotionClickEvents() query=$query config error!")
            }
            try {
                val userTagData = WelderexAppEnvApi.userTagData
                val userLabelInfo : AppUserLabelInfo? = WelderexAppJsonApi.fromJson<AppUserLabelInfo>(userTagData)
                if (userLabelInfo != null) {
                    // role is appended whenever the labels parse, even when it is empty; stage and
                    // grade only when set.
                    path.append("&role=${userLabelInfo.role}")

                    if (!userLabelInfo.schoolStage.isNullOrEmpty())
                        path.append("&kid_educational_stage=${userLabelInfo.schoolStage}")

                    if (!userLabelInfo.grade.isNullOrEmpty())
                        path.append("&grade=${userLabelInfo.grade}")
                }
            }
            catch (ex: Exception) {
                WelderexLogApi.eLog("$TAG->handlePromotionClickEvents() query=$query config error!")
            }
            // Without appletId nothing opens; without miniProgramPath the built parameters are
            // dropped and null is passed as the path.
            if (appletId != null) {
                WelderexAppShareApi.openApplets(appletId, if (miniProgramPath != null) miniProgramPath + path else null, miniProgramType)
            }
        }

        fun getTag(): String = TAG

        /**
         * Grants the user the limited-time offer [nid]: its countdown starts, and its coupon is
         * fetched and shown.
         */
        fun recordLimitedOffer(nid: String) {
            WelderexAppThreadApi.executeTask {
                // Unlike loadPromotionsInBackground, no status or validity check comes first: the
                // nid is set to 0 even if it was 1, and the coupon is requested regardless.
                setLimitedPurchaseStatus(nid, 0)
                getCouponAndShowLimitedPurchase(nid)
            }
        }
    }
}
