/*
 * Returns ApiRequestHelper's simple class name as a nullable string.
 */
package welderex.hub

internal object ClassSimpleNameProvider : Function0<String?> {
    override operator fun invoke(): String? {
        return ApiRequestHelper::class.simpleName
    }
}
