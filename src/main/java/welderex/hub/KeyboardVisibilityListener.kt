/*
 * Reports soft-keyboard visibility and height changes for one Activity's decor view to a callback.
 * On Android R and later, the IME visibility and bottom inset come from the decor view's
 * window-insets listener; when useAnimation is set, they also come from per-frame animation
 * progress and a final read in onEnd. Below R, the same insets listener runs alongside a
 * global-layout listener that estimates the keyboard height from the visible display frame. Every
 * source goes through dispatchChange, which keeps the last reported state and drops repeats and
 * changes that come too soon. A flag guards start and stop, so repeated calls do nothing.
 */
package welderex.hub

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

/**
 * 软键盘可见性监听器
 *
 * 兼容方案：
 * - Android R+ 优先使用 WindowInsetsCompat（并可选注册动画监听）。
 * - 低版本回退到 GlobalLayout 估算方式。
 */
class KeyboardVisibilityListener(
    private val activity: Activity,
    private val onKeyboardChanged: (visible: Boolean, height: Int) -> Unit,
    private val useAnimation: Boolean = false,     // 是否启用动画回调
    private val debounceMs: Long = 50              // 去抖时间（毫秒）
) {

    /**
     * This is resolved on first use, so the Activity's window must exist by the time start or a
     * listener touches it.
     */
    private val decorView: View by lazy { activity.window.decorView }

    /**
     * These hold the last state passed to the callback, and dispatchChange compares each new event
     * against them.
     */
    private var keyboardShown = false
    private var keyboardHeight = 0
    private var lastChangeTime = 0L

    private var listening = false

    // ----- 兼容低版本：ViewTreeObserver -----
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val rect = Rect()
        decorView.getWindowVisibleDisplayFrame(rect)
        val screenH = decorView.rootView.height
        // This is the height hidden below the visible frame. For example, a root of 2000 px with a
        // visible bottom of 1200 gives 800, which is above the 300 px threshold (15%), so the
        // keyboard is reported visible with height 800. A bottom of 1900 gives 100, which is
        // reported as hidden with height 0.
        val heightDiff = screenH - rect.bottom
        val visible = heightDiff > screenH * 0.15
        dispatchChange(visible, if (visible) heightDiff else 0)
    }

    /** 启动监听（可重复调用，自动幂等） */
    fun start() {
        if (listening) return
        listening = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { v, insets ->
                onInsetsApplied(v, insets)
            }
            if (useAnimation) {
                ViewCompat.setWindowInsetsAnimationCallback(
                    decorView,
                    object : WindowInsetsAnimationCompat.Callback(
                        WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
                    ) {
                        // 动画过程中即时回调
                        override fun onProgress(
                            insets: WindowInsetsCompat,
                            runningAnimations: MutableList<WindowInsetsAnimationCompat>
                        ): WindowInsetsCompat {
                            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
                            val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                            dispatchChange(visible, height)
                            return insets
                        }

                        // 动画结束时回调最终状态
                        override fun onEnd(animation: WindowInsetsAnimationCompat) {
                            val insets = ViewCompat.getRootWindowInsets(decorView) ?: return
                            // Clearing the timestamp lets the settled final state pass the
                            // debounce window even when the last progress frame was just reported.
                            lastChangeTime = 0L
                            dispatchChange(
                                insets.isVisible(WindowInsetsCompat.Type.ime()),
                                insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                            )
                        }
                    }
                )
            }
        } else {
            // 低版本 fallback
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { v, insets ->
                onInsetsAppliedLegacy(v, insets)
            }
            decorView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    /** 停止监听 */
    fun stop() {
        if (!listening) return
        listening = false
        // This mirrors start, which adds the global-layout listener only below R; both insets
        // hooks are cleared on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        }
        ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
        ViewCompat.setWindowInsetsAnimationCallback(decorView, null)
    }

    // ======= 内部实现 =======

    private fun onInsetsApplied(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        dispatchChange(visible, height)
        return insets
    }

    private fun onInsetsAppliedLegacy(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // 低版本同样把 IME 的可见性和高度回调一下
        val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
        val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        dispatchChange(visible, height)
        return insets
    }

    private fun dispatchChange(visible: Boolean, height: Int) {
        val now = System.currentTimeMillis()
        if (visible == keyboardShown && height == keyboardHeight) return
        // A change inside debounceMs is dropped, not delayed, and the stored state is left
        // untouched. The next differing event is still compared against the old state, so it can
        // still be reported.
        if (now - lastChangeTime <= debounceMs) return
        keyboardShown = visible
        keyboardHeight = height
        lastChangeTime = now
        onKeyboardChanged.invoke(visible, height)
    }
}
