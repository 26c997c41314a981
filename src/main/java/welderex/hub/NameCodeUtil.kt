package welderex.hub

/**
 * Turns a name into a code of digits: each character's code point in decimal, in order.
 */
object NameCodeUtil {
    /**
     * Example: "AB" gives "6566", and a null or empty name gives "".
     */
    @JvmStatic
    fun toCode(name: String?): String = name.orEmpty().codePoints().toArray().joinToString("")
}
