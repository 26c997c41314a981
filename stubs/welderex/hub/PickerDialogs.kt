/*
 * Stand-in for the options picker of Android-PickerView (OptionsPickerBuilder, OptionsPickerView
 * and its select listener, here under the names DialogBuilder, Dialog2 and DialogCallback), which
 * no registry here serves. The dialog shows the given layout; it holds no option wheels, so a
 * confirmed selection selects nothing.
 */
package welderex.hub

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View

/** Told of the options selected when a picker's selection is confirmed. */
interface DialogCallback

class Dialog2<T>(context: Context, layoutRes: Int, bind: (View) -> Unit, cancelable: Boolean) {
    private val dialog = Dialog(context).apply {
        val view = LayoutInflater.from(context).inflate(layoutRes, null)
        bind(view)
        setContentView(view)
        setCanceledOnTouchOutside(cancelable)
    }

    fun dismiss() = dialog.dismiss()

    /**
     * Does nothing, unlike OptionsPickerView, which tells its select listener the chosen options.
     */
    fun confirmSelection() {
    }
}

class DialogBuilder(private val context: Context?, private val callback: DialogCallback?) {
    private var layoutRes = 0
    private var bind: (View) -> Unit = {}
    private var cancelable = true

    fun setLayoutRes(res: Int, bind: (View) -> Unit) = apply { layoutRes = res; this.bind = bind }

    fun setGravity(gravity: Int) = this

    fun setLineSpacingMultiplier(multiplier: Float) = this

    fun setDialogMode(dialogMode: Boolean) = this

    fun setOutSideCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun build(): Dialog2<Any>? = context?.let { Dialog2(it, layoutRes, bind, cancelable) }
}
