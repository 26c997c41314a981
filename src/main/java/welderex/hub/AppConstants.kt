package welderex.hub

/**
 * The app's values kept for the life of the process.
 */
object AppConstants {
    /** Values cached by name. */
    val cache: MutableMap<String?, Any?> = HashMap()
}
