/*
 * Supplies NetworkUtils' simple class name, which NetworkUtils lazily uses as its log tag.
 */
package welderex.hub

internal class ClassNameSupplier : () -> String {
    @Suppress("UNUSED")
    companion object {
        val instance = ClassNameSupplier()
    }

    override fun invoke(): String {
        return NetworkUtils.javaClass.simpleName
    }
}
