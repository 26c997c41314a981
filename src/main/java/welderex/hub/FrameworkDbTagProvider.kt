/*
 * Returns FrameworkAusDbHelper's simple class name for use as a lazy log tag.
 */
package welderex.hub

internal object FrameworkDbTagProvider : () -> String {
  override fun invoke(): String {
    return FrameworkAusDbHelper::class.java.simpleName
  }
}
