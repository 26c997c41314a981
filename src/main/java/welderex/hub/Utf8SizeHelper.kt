package welderex.hub

import okio.utf8Size

/**
 * This object exists only to redirect old call sites to Okio's utf8Size extension. At ERROR level,
 * any call to it fails to compile.
 */
@Deprecated(message = "changed in Okio 2.x")
object Utf8SizeHelper {

    /** Returns the length of `string` in bytes when encoded using UTF-8. */
    @Deprecated(
        "moved to extension function",
        ReplaceWith("string.utf8Size()", "okio.utf8Size"),
        DeprecationLevel.ERROR
    )
    fun utf8Size(string: String): Long {
        return string.utf8Size()
    }

    /**
     * Returns the UTF-8 encoded length of `string` between `beginIndex` and `endIndex`.
     */
    @Deprecated(
        "moved to extension function",
        ReplaceWith("string.utf8Size(beginIndex, endIndex)", "okio.utf8Size"),
        DeprecationLevel.ERROR
    )
    /**
     * The index range is passed through unchanged. Validating it is left to Okio.
     */
    fun utf8Size(string: String, beginIndex: Int, endIndex: Int): Long {
        return string.utf8Size(beginIndex, endIndex)
    }

}
