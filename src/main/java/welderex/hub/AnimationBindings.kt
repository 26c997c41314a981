/*
 * Data-binding adapters that show, hide and tint views from bound values, mostly with short
 * ViewCompat animations. Each animated adapter fades alpha toward the target. Its listener makes
 * the view VISIBLE when an animation that shows it starts, and hides it only when an animation
 * that hides it ends, so the view fades before disappearing. The left variant also resizes the
 * view's constraint percent width on every frame, based on its current alpha.
 */
package welderex.hub

import android.content.res.ColorStateList
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.databinding.BindingAdapter
import kotlin.jvm.JvmStatic
import kotlin.math.min

object AnimationBindings {
    @BindingAdapter("backgroundTint")
    @JvmStatic fun setBackgroundTint(view: View?, color: Int) {
        view?.let {
            // valueOf builds a one-colour list, so the tint is the same in every view state.
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(color))
        }
    }

    @BindingAdapter("animInVisible")
    @JvmStatic fun setAnimInVisible(view: View?, visible: Boolean) {
        view?.let {
            // When showing, the start listener jumps translationY to -50 so the view slides down
            // to 0 while fading in. When hiding, it slides up to -50 while fading out.
            ViewCompat.animate(it)
                .translationY(if (visible) 0f else -50f)
                .alpha(if (visible) 1f else 0f)
                .setListener(object: ViewPropertyAnimatorListener {
                    override fun onAnimationCancel(view: View) = Unit
                    override fun onAnimationEnd(view: View) {
                        // INVISIBLE keeps the view's layout space, unlike the GONE used by
                        // animVisible.
                        if (!visible) view.visibility = INVISIBLE
                        // The offset is reset at the end, so a hidden view sits at its laid-out
                        // position with alpha 0.
                        view.translationY = 0f
                    }
                    override fun onAnimationStart(view: View) {
                        if (visible) {
                            view.visibility = VISIBLE
                            view.translationY = -50f
                        }
                    }
                })
                .start()
        }
    }

    @BindingAdapter("animVisible")
    @JvmStatic fun setAnimVisible(view: View?, visible: Boolean) {
        view?.let {
            ViewCompat.animate(it)
                .translationY(if (visible) 0f else -50f)
                .alpha(if (visible) 1f else 0f)
                .setListener(object: ViewPropertyAnimatorListener {
                    // Cancellation does nothing, so visibility and translationY stay as they were
                    // when the animation stopped.
                    override fun onAnimationCancel(view: View) = Unit
                    override fun onAnimationEnd(view: View) {
                        if (!visible) view.visibility = GONE
                        view.translationY = 0f
                    }
                    override fun onAnimationStart(view: View) {
                        if (visible) {
                            view.visibility = VISIBLE
                            view.translationY = -50f
                        }
                    }
                })
                .start()
        }
    }

    @BindingAdapter("animVisibleLeft")
    @JvmStatic fun setAnimVisibleLeft(view: View?, visible: Boolean) {
        view?.let {
            ViewCompat.animate(it)
                .alpha(if (visible) 1f else 0f)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setUpdateListener(::updateConstraintWidth)
                .setListener(object: ViewPropertyAnimatorListener {
                    override fun onAnimationCancel(view: View) = Unit
                    override fun onAnimationEnd(view: View) {
                        if (!visible) view.visibility = GONE
                    }
                    override fun onAnimationStart(view: View) {
                        if (visible) view.visibility = VISIBLE
                    }
                })
                .start()
        }
    }

    private fun updateConstraintWidth(view: View) {
        val params = view.layoutParams as? ConstraintLayout.LayoutParams
        params?.let {
            // Width percent is alpha times 0.4: alpha 0.5 gives 0.2, and full alpha gives 0.4.
            // Views whose params are not ConstraintLayout params are left unchanged.
            it.matchConstraintPercentWidth = min(view.alpha * 0.4f, 0.4f)
            // Reassigning the params triggers a layout pass, so the new percent takes effect.
            view.setLayoutParams(it)
        }
    }

    @BindingAdapter("solidVisible")
    @JvmStatic fun setSolidVisible(view: View?, visible: Boolean) {
        view?.let {
            // No animation is run, so the change is immediate.
            if (!visible) it.visibility = GONE
            else it.visibility = VISIBLE
        }
    }
}
