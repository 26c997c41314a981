/*
 * Converts between dp, sp and pixels using a context's display metrics, and reads or changes
 * status and navigation bar state through resource lookups and window flags. The converters fall
 * back to a density of 1 when the context is null, and the window helpers do nothing for a null
 * activity. setSystemUiStyle and setFullScreen both assign decorView.systemUiVisibility outright,
 * so whichever runs last decides those flags.
 */
package welderex.hub

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.welderex.framework.base.AppBaseActivity
import com.welderex.framework.base.AppDispatcherActivity
import com.welderex.log.api.WelderexLogApi
import kotlinx.coroutines.launch

class DpConverter {

    companion object Companion {
        private val TAG: String by lazy {   DpConverter::class.java.simpleName  }

        /**
         * Dp To Px
         * @param context Context?
         * @param dp Float
         * @return Int
         */
        fun dpToPx(context: Context?, dp: Float): Int {
            val density = context?.resources?.displayMetrics?.density ?: 1f
            // Adding 0.5 before toInt rounds positive values to the nearest pixel: 10 dp at
            // density 2.625 gives 26.25 + 0.5 = 26.75, truncated to 26.
            return (dp * density + 0.5f).toInt()
        }

        /**
         * Px To Dp
         * @param context Context?
         * @param px Float
         * @return Int
         */
        fun pxToDp(context: Context?, px: Float): Int {
            val density = context?.resources?.displayMetrics?.density ?: 1f
            // Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, truncated to 33.
            return (px / density + 0.5f).toInt()
        }

        /**
         * Px To Sp
         * @param context Context?
         * @param px Float
         * @return Float
         */
        fun pxToSp(context: Context?, px: Float): Float {
            val scaledDensity = context?.resources?.displayMetrics?.scaledDensity ?: 1f
            // The 0.5 is added, but the result stays a Float and is not truncated, so 30 px at
            // scaledDensity 3 returns 10.5.
            return (px / scaledDensity + 0.5f)
        }

        /**
         * Sp To Px
         * @param context Context?
         * @param dp Float
         * @return Int
         */
        fun spToPx(context: Context?, dp: Float): Int {
            val scaledDensity = context?.resources?.displayMetrics?.scaledDensity ?: 1f
            // The dp parameter is scaled by scaledDensity, so it is treated as sp: 14 at 2.0 gives
            // 28.5, truncated to 28.
            return (dp * scaledDensity + 0.5f).toInt()
        }




        /**
         * Get Navigation Bar Height
         * @param activity Activity?
         * @return Int
         */
        fun getNavigationBarHeight(activity: Activity?): Int {

            var result = 0
            // A null activity or a missing platform dimen gives id 0 and a result of 0; otherwise
            // the height is read only when hasNavigationBar also agrees.
            val resourceId = activity?.resources?.getIdentifier("navigation_bar_height", "dimen", "android") ?: 0
            if (resourceId > 0 && hasNavigationBar(activity)) {
                result = activity?.resources?.getDimensionPixelSize(resourceId) ?: 0
            }
            return result
        }

        private fun hasNavigationBar(activity: Activity?): Boolean {
            val resources = activity?.resources
            val resourceId =
                resources?.getIdentifier("config_showNavigationBar", "bool", "android") ?: 0
            // Starts from the platform config_showNavigationBar boolean, which is false when that
            // resource is absent.
            var hasNavigationBar = if (resourceId > 0) resources?.getBoolean(resourceId) ?: false else false
            val systemPropertiesClass: Class<*>
            try {
                // Reads qemu.hw.mainkeys through reflection on SystemProperties.get: "1" forces
                // false, "0" forces true, and any other value keeps the config result. A
                // reflection failure is swallowed, so the config result stands.
                systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val m = systemPropertiesClass.getMethod("get", String::class.java)
                val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
                if ("1" == navBarOverride) {
                    hasNavigationBar = false
                } else if ("0" == navBarOverride) {
                    hasNavigationBar = true
                }
            } catch (e: Exception) {
            }
            return hasNavigationBar
        }

        fun getStatusBarHeight(context: Context?): Int {
            val resourceId = context?.resources?.getIdentifier("status_bar_height", "dimen", "android")
            // Only a null context reaches the fallback of 40 pixels.
            return context?.resources?.getDimensionPixelSize(resourceId ?: 0) ?: 40
        }

        fun getStatusBarView(activity: Activity?): View? {
            var statusBar: View? = null
            // Looks up the framework statusBarBackground view; a null activity or a failing lookup
            // yields null, and a failure is also logged.
            val statusBarId = activity?.resources?.getIdentifier("statusBarBackground", "id", "android")
            try {
                statusBar =
                    if (statusBarId != null) activity?.window?.findViewById<View>(statusBarId) else null
            } catch (e: Exception) {
                WelderexLogApi.exception(TAG, e)
            }

            return statusBar
        }

        /**
         * 取消全屏
         * @param activity Activity?
         */
        fun showStatusBar(activity: Activity?) {
            if (activity == null) {
                return
            }
            val window = activity.window
            val attrs = window.attributes
            // ANDing with the inverted FLAG_FULLSCREEN clears only that bit and keeps all other
            // window flags; assigning the attributes back applies the change. It does not touch
            // the systemUiVisibility flags set by setFullScreen.
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attrs
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        /**
         * 设置系统样式(状态栏与导航栏)
         * @param activity Activity?
         * @param darkColor Boolean
         * @param style ThemeStyle
         */
        fun setSystemUiStyle(activity: Activity?, darkColor: Boolean, style: AppBaseActivity.ThemeStyle) {
            if (activity == null) return
            if (style == AppBaseActivity.ThemeStyle.STYLE_COMPOSE) return
            // The value starts at 0 and replaces the whole systemUiVisibility below, so any flag
            // not set here is cleared, including those from setFullScreen.
            var desiredSystemUiVisibility = 0
            if (darkColor) {
                desiredSystemUiVisibility = desiredSystemUiVisibility or 0x00001000
            }
            // The second flag is added only on API 23 and above, and only for the light theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && style == AppBaseActivity.ThemeStyle.STYLE_LIGHT_THEME
            ) {
                desiredSystemUiVisibility = desiredSystemUiVisibility or
                        0x00002000
            }

            val decorView = activity.window.decorView
            decorView.systemUiVisibility = desiredSystemUiVisibility
        }

        /**
         * 设置navigationBar背景颜色
         * @param activity Activity?           需要设置的activity
         * @param color Int                    导航栏颜色值
         */
        fun setNavigationBarColor2(activity: Activity?, color: Int) {
            if (activity == null) {
                return
            }
            val window = activity.window
            window.navigationBarColor = color
        }


        /**
         * 设置statusBar背景颜色
         * @param activity Activity?           需要设置的activity
         * @param color Int                    状态栏颜色值
         */
        fun setStatusBarColor2(activity: Activity?, @ColorInt color: Int) {
            WelderexLogApi.error(TAG, "setStatusBarColor() color=" + color)
            if (activity == null) {
                return
            }
            val window = activity.window
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to draw statusBarColor.
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
        /**
         * 设置状态栏透明
         */
        fun setTransparentStatusBar(activity: AppDispatcherActivity?) {
            // The window changes run later, inside a coroutine launched on the activity, not
            // before this method returns; a null activity launches nothing.
            activity?.launch {
                try{
                val window = activity?.getWindow();
                // Translucent status is cleared so the transparent statusBarColor takes effect,
                // while translucent navigation is turned on.
                window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window?.statusBarColor = Color.TRANSPARENT
                } catch (e : Exception){
                    WelderexLogApi.exception(TAG, e)
                }
            }
        }

        // 设置全屏,隐藏状态栏和导航栏
        fun setFullScreen(activity: Activity?) {
            if (activity == null) {
                return
            }
            // Passing FLAG_FULLSCREEN as its own mask sets that flag without changing other window
            // flags; the system UI flags then hide both bars.
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            activity.window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }
}
