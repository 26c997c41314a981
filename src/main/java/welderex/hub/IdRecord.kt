/*
 * Holds four optional strings, with a presence check only for first.
 */
package welderex.hub

class IdRecord {
    var first: String? = null
    var second: String? = null
    var third: String? = null
    var fourth: String? = null

    fun hasFirst(): Boolean = !first.isNullOrEmpty()
}
