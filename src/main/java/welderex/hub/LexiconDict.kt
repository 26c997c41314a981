package welderex.hub

/**
 * A dictionary that gives its entries by key.
 */
interface LexiconDict {
    fun searchByKey2(key: String): String?
}
