/*
 * Callback that returns PassportApi's simple class name, which Kotlin types as nullable.
 */
package welderex.hub

internal object SimpleNameGetter : Function0<String?> {
  override fun invoke(): String? {
    return PassportApi::class.simpleName
  }
}
