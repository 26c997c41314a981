package welderex.hub

import com.welderex.pay.api.WelderexAppPayApi

/**
 * Returns the simple class name of WelderexAppPayApi on each call.
 */
internal object PayApiSimpleName : () -> String {
  override fun invoke(): String = WelderexAppPayApi::class.java.simpleName

}
