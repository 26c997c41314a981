/*
 * Supplies SchoolUtils' simple class name as the lazy initializer of its tag.
 */
package welderex.hub

internal object TagSupplier : () -> String {
    override fun invoke(): String {
        return SchoolUtils::class.java.simpleName
    }
}
