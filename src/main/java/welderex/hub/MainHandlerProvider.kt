/*
 * Each call creates a new Handler bound to the main looper.
 */
package welderex.hub

import android.os.Handler
import android.os.Looper

/**
 * 主线程 Handler 提供方。
 */
internal object MainHandlerProvider : () -> Handler {
  override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
