/*
 * Decides when to show a rating dialog and a one-time user survey. showMarketDialog checks
 * activity state, then show caps, then launch, purchase and visit values read through
 * PreferenceProperty delegates. It updates the counters only when DialogHelper returns a dialog.
 * showSurveyIfNeeded shows the survey once per logged-in user id and then forces a rating attempt.
 */
package welderex.hub

import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import cn.telleto.android.digitize.survey.ui.DialogUserSurveyWebShow
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.base.AppBaseActivity
import com.welderex.log.api.WelderexLogApi

class AppProductHelper {
    companion object {

        const val TAG = "AppProductHelper"

        fun getSurveyUrl(): String {
            val env by FrameworkPrefDelegate("0009", "")
            return ApiUrlBuilder.buildHostUrl("survey.", env, null) + "survey/12200/"
        }

        fun showMarketDialog(
            fromUser: Boolean?, activity: AppBaseActivity?
        ): Dialog? {

            activity ?: return null

            // Returns null without touching any counter when the activity is finishing, destroyed
            // or not in front.
            if (activity.isFinishing || activity.isDestroyed || !activity.isFront) {
                return null
            }
            var todayNum by PreferenceProperty<Int>("079_0", 0)
            var allNum by PreferenceProperty<Int>("079_1", 0)
            var showTime by PreferenceProperty<Long>("083", 0L)
            // After one showing, further dialogs wait until the ts difference since showTime
            // reaches 86400 in WelderexAppEnvApi.ts units; e.g. todayNum 1 and 100 elapsed returns
            // null.
            if (todayNum >= 1 && (WelderexAppEnvApi.ts.toLong() - showTime) < 1 * 60 * 60 * 24 ) {
                return null
            }
            // allNum counts every shown dialog, so after two showings this returns null for good,
            // fromUser calls included.
            if (allNum >= 2) {
                return null
            }

            val appLaunchTimes by PreferenceProperty<Long>("080", 0L)

            val currentLaunchTime = WelderexAppEnvApi.ts.toLong()

            // 2天检测一次
            val passAppLaunchTime = currentLaunchTime - appLaunchTimes


            val buy by PreferenceProperty<Boolean>("082", false)

            val visitTime by PreferenceProperty<Int>("081", 0)

            WelderexLogApi.info(
                "DialogMarketSupport",
                "appLaunchTimes = $appLaunchTimes time = $passAppLaunchTime visitTime = $visitTime"
            )


            // && binds tighter than ||, so the launch check is one term (appLaunchTimes set and at
            // least 172800 elapsed); buy, visitTime above 2 or fromUser true each suffice alone.
            if (appLaunchTimes > 0 && (passAppLaunchTime >= 60 * 60 * 24 * 2) ||
                buy ||
                visitTime > 2 ||
                (fromUser != null && fromUser)
            ) {
                // A null dialog returns before the counters change, so a failed attempt is not
                // counted.
                val dialog = DialogHelper.getInstance().showRateDialog(activity) ?: return null
                todayNum += 1
                allNum += 1
                showTime = WelderexAppEnvApi.ts.toLong()
                return dialog
            }

            return null
        }

        // 用户小调查
        fun showUserSurvey(
            activity: FragmentActivity?, url: String?, canceledOnTouchOutside: Boolean = true
        ): DialogUserSurveyWebShow? {
            activity?.let {
                val dialog = DialogUserSurveyWebShow.newInstance()
                dialog.setup(url, canceledOnTouchOutside)
                dialog.show(it.supportFragmentManager, DialogUserSurveyWebShow::class.java.simpleName)
                return dialog
            }
            return null
        }



        fun showSurveyIfNeeded(activity: AppBaseActivity) {
            WelderexLogApi.eLog("弹出了用户小调查")
            val currentLoginUserUid = WelderexAppAccountApi.currentLoginUserUid
            // 当前用户已显示过调查则不再弹出
            var showUserSurvey by PreferenceProperty<Boolean>("103_$currentLoginUserUid", false)
            if (showUserSurvey) {
                return
            } else {
                val url = AppProductHelper.getSurveyUrl()
                AppProductHelper.showUserSurvey(activity, url, true)
                // The flag is set once show is requested; the following fromUser call skips the
                // launch, purchase and visit checks but not the caps.
                showUserSurvey = true
                showMarketDialog(fromUser = true, activity = activity)
            }
        }
    }
}
