/*
 * Returns WelderexDbHelper's simple class name, serving as a lazily computed log tag.
 */
package welderex.hub

internal object DbTagProvider : () -> String {
  override fun invoke(): String {
    return WelderexDbHelper::class.java.simpleName
  }
}
