/*
 * Copies plain text onto the system clipboard under a fixed label, using the clipboard service of
 * the application instance. The tag for error logs is computed from the class name on the first
 * failure and then reused.
 */
package welderex.hub

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi

class ClipboardHelper {

    companion object {
        private const val APP_CLIPBOARD_LABEL = "app_clipboard"

        private val readTag = lazy {
            ClipboardHelper::class.java.simpleName
        }

        /**
         * Returns true even when the service lookup yields no ClipboardManager, because the safe
         * call then skips setPrimaryClip. It returns false only when an exception is thrown, and
         * that exception is logged first.
         */
        fun copyToClipboard(content: String): Boolean {
            return try {
                val clipboardManager = AppBaseApplication.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clipData = ClipData.newPlainText(APP_CLIPBOARD_LABEL, content)

                clipboardManager?.setPrimaryClip(clipData)
                true
            } catch (exception: Exception) {
                WelderexLogApi.exception(readClipboardTag(), exception)
                false
            }
        }

        private fun readClipboardTag(): String = readTag.value
    }
}
