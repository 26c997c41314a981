/*
 * Title-cases a single character and returns a String, because uppercasing can expand one
 * character into several.
 */
@file:JvmName("StringCapitalizer")

package welderex.hub

fun capitalize(char: Char): String {
    val upperCase = char.toString().uppercase()
    return if (upperCase.length > 1) {
        if (char == '\u0149') {
            upperCase
        } else {
            // When uppercasing yields several characters, only the first stays uppercase; the
            // single excepted character above keeps its full uppercase form.
            upperCase[0] + upperCase.substring(1).lowercase()
        }
    } else {
        char.titlecaseChar().toString()
    }
}
