package welderex.hub

/**
 * Supplies the helper's simple name lazily; null only for anonymous or local classes.
 */
private object ClassSimpleNameProvider : Function0<String?> {
    override operator fun invoke(): String? {
        return ApiRequestHelper::class.simpleName
    }
}
