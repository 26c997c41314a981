package welderex.hub

/** Small string helpers of the passport requests. */
object StringHelper {
    /**
     * Null becomes the empty string; any other value is returned unchanged.
     */
    fun nullToEmpty(value: String?): String = value ?: ""
}
