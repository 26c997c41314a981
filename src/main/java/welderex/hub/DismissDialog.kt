/*
 * Dismisses the given dialog; a null dialog is ignored.
 */
package welderex.hub

import android.content.DialogInterface

/**
 * 关闭对话框动作。
 */
internal object DismissDialog : (DialogInterface?) -> Unit {
  override fun invoke(dialog: DialogInterface?) {
    dialog?.dismiss()
  }
}
