/*
 * Reaches the platform's dalvik.system.CloseGuard through reflection. create looks up its get,
 * open and warnIfOpen methods once. openCloseGuard returns a guard that the caller keeps, and
 * warnIfOpen later acts on that guard. Any failure returns null or false instead of throwing.
 */
package welderex.hub

import java.lang.reflect.Method

class CloseGuardReflector(
	private val getMethod: Method?,
	private val openMethod: Method?,
	private val warnIfOpenMethod: Method?
) {

	fun openCloseGuard(closer: String): Any? {
		if (getMethod == null) return null
		return try {
			val guard = getMethod.invoke(null)
			openMethod!!.invoke(guard, closer)
			guard
		} catch (_: Exception) {
			null
		}
	}

	fun warnIfOpen(closeGuardInstance: Any?): Boolean {
		if (closeGuardInstance == null) return false
		return try {
			warnIfOpenMethod!!.invoke(closeGuardInstance)
			true
		} catch (_: Exception) {
			false
		}
	}

	companion object Factory {
		fun create(): CloseGuardReflector {
			return try {
				val closeGuardClass = Class.forName("dalvik.system.CloseGuard")

				CloseGuardReflector(
					getMethod = closeGuardClass.getMethod("get"),
					openMethod = closeGuardClass.getMethod("open", String::class.java),
					warnIfOpenMethod = closeGuardClass.getMethod("warnIfOpen")
				)
			} catch (_: Exception) {
				// When the class or any method is missing, every handle is null, so openCloseGuard
				// returns null and warnIfOpen returns false.
				CloseGuardReflector(null, null, null)
			}
		}
	}
}
