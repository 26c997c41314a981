/*
 * Builds, shows and returns a dialog whose content is a custom inflated layout instead of the
 * standard alert views. createDialog fills in the title, message and buttons, then creates and
 * shows the dialog. After that it installs the layout, routes the button clicks through
 * onNegativeClick and onPositiveClick, and adjusts the window for the requested gravity. A null
 * context returns null and shows nothing; otherwise the returned dialog is already visible.
 */
package welderex.hub

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.welderex.framework.api.WelderexAppUiApi
import com.welderex.framework.repo.extension.hide
import com.welderex.framework.repo.extension.show

class DialogFactory {
    companion object DialogFactoryCompanion {

        /**
         * 创建对话框
         *
         * @param context 上下文
         * @param title 标题（可选）
         * @param message 内容
         * @param positiveText 确定按钮的文字（可选）
         * @param positiveCallback 确定按钮的回调（可选）
         * @param negativeText 取消按钮的文字（可选）
         * @param negativeCallback 取消按钮的回调（可选）
         * @param negativeColor 取消按钮的颜色资源（可选）
         * @param gravity 对话框的显示位置（可选）
         * @return 对话框对象
         */
        fun createDialog(
            context: Context?,
            title: String?,
            message: String?,
            positiveText: String?,
            positiveCallback: ((dialog: DialogInterface) -> Unit)?,
            negativeText: String? = null,
            negativeCallback: ((dialog: DialogInterface) -> Unit)? = null,
            @ColorRes negativeColor: Int? = null,
            gravity: Int? = null
        ): AlertDialog? {
            // 检查上下文是否为空
            context ?: return null

            // 创建自定义布局
            val layout = LayoutInflater.from(context).inflate(R.layout.common_dialog, null)
                    as ViewGroup

            // 创建对话框构建器
            val dialogBuilder = AlertDialog.Builder(context, R.style.CommonDialogStyle)

            // 初始化视图
            val dialogContainer = layout.findViewById<ViewGroup>(R.id.dialog_container)
            val dialogTitle = layout.findViewById<TextView>(R.id.dialog_title)
            val dialogMessage = layout.findViewById<TextView>(R.id.dialog_message)
            val dialogActionPositive = layout.findViewById<TextView>(R.id.dialog_action_positive)
            val dialogActionNegative = layout.findViewById<TextView>(R.id.dialog_action_negative)

            // 标题为空则隐藏标题
            if (title != null) {
                // Only null hides the title; an empty string keeps it visible with no text.
                dialogTitle.visibility = View.VISIBLE
                dialogTitle.text = title
            } else {
                dialogTitle.visibility = View.GONE
            }

            // 设置消息内容
            dialogMessage.text = message

            // 确定按钮文本为空则保留布局中的文字
            if (positiveText != null) {
                // A null positiveText keeps whatever text the layout defines for the button.
                dialogActionPositive.text = positiveText
            }
            // 如果取消按钮文本为空则隐藏取消按钮
            if (negativeText.isNullOrEmpty()) {
                // Unlike the title, an empty negativeText also hides this button, so the button
                // shows only with non-empty text.
                dialogActionNegative.hide()
            } else {
                dialogActionNegative.show()
                dialogActionNegative.text = negativeText
            }

            // 设置取消按钮颜色
            negativeColor?.let {
                // negativeColor is a color resource id, resolved through ContextCompat; it is
                // applied even when the button is hidden.
                dialogActionNegative.setTextColor(ContextCompat.getColor(context, negativeColor))
            }

            val dialog = dialogBuilder.create()
            dialog.show()
            // The layout is set after show(), so it replaces the content the dialog installs when
            // it is first shown. The views configured above belong to this layout, so their text
            // and visibility carry over.
            dialog.setContentView(layout)

            // 设置取消按钮点击事件
            dialogActionNegative.setOnClickListener {
                // With no negativeCallback the click dismisses the dialog; with one, only the
                // callback runs, and it must dismiss the dialog itself.
                onNegativeClick(negativeCallback, dialog, it)
            }

            // 设置确定按钮点击事件
            dialogActionPositive.setOnClickListener {
                // The positive click never dismisses on its own: with no positiveCallback it does
                // nothing and the dialog stays open.
                onPositiveClick(positiveCallback, dialog, it)
            }

            // 设置对话框显示位置
            gravity?.let {
                val window = dialog.window
                if (window != null) {
                    window.setGravity(gravity)
                    // Bottom gravity turns the dialog into a full-width sheet: decor padding is
                    // removed, the window background is made transparent and the width is set to
                    // MATCH_PARENT. Other gravities only move the window.
                    if (gravity == Gravity.BOTTOM) {
                        window.decorView.setPadding(0, 0, 0, 0)
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val attributes = window.attributes
                        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                        attributes.horizontalMargin = 0f
                        window.attributes = attributes
                    }
                }
            }

            // On ink-screen devices the container background is swapped after everything else is
            // set up.
            if (WelderexAppUiApi.isInkScreenDevice()) {
                dialogContainer.setBackgroundResource(R.drawable.common_dialog_ink_bg)
            }

            return dialog
        }

        // 取消按钮点击事件处理
        private fun onNegativeClick(
            negativeCallback: ((dialog: DialogInterface) -> Unit)?,
            dialog: AlertDialog,
            v: View?
        ) {
            if (negativeCallback == null) {
                dialog.dismiss()
            } else {
                negativeCallback.invoke(dialog)
            }
        }

        // 确定按钮点击事件处理
        private fun onPositiveClick(
            positiveCallback: ((dialog: DialogInterface) -> Unit)?,
            dialog: AlertDialog,
            v: View?
        ) {
            positiveCallback?.invoke(dialog)
        }

    }
}
