/*
 * Contract only, with null allowed on every nullable input and result. Lookups take keys, uwids,
 * segment ids, or chapter ids with character ranges, and they answer as text, bytes or lists. The
 * batch methods take lists and return maps from string to a nullable string. Nothing in the
 * interface fixes an order of calls.
 */
package welderex.hub

/**
 * A dictionary that gives its entries by key, uwid, segment or chapter.
 */
interface LexiconDict {
    /**
     * Turns a byte array into a list of ints; the byte layout is left to the implementation.
     */
    fun toIntList(byteArray: ByteArray?): List<Int>
    fun searchByKey2(key: String?): String?
    fun searchByKeyForPrefix2(key: String?): String?
    fun searchByKeyForBuffer2(key: String?): ByteArray?
    fun searchByKeyForUwid2(key: String?): String?
    fun searchForSameKeys2(key: String?): String?
    fun searchByKeyForIndex2(key: String?): String?
    fun searchForKeys2(): String?
    fun convertDict2(): Boolean
    /**
     * Both initDict2 and convertDict2 report success as a boolean.
     */
    fun initDict2(): Boolean
    fun getDescription(): ByteArray?
    fun searchByUwid2(uwid: String?): String?
    fun getChapter2(chapterId: Int): ByteArray?
    fun getChapterSlice2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): ByteArray?
    fun getChapterShiwen2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String?
    fun getChapterSegitems2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String?
    fun getChapterJu2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String?
    fun getChapterDuan2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String?
    fun getChapterHighlightItems2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String?
    fun getChapterAudioHighlightitems2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String?
    fun searchByUwidForKey2(uwid: String?): String?
    fun getHighlightStructure2(): ByteArray?
    fun searchBySegid2(segid: Int): ByteArray?
    fun searchSplitQuery2(query: String?): String?
    fun searchByCnClick2(first: String?, last: String?): String?
    fun searchByCnClickForUwidList2(first: String?, last: String?): List<String>?
    fun searchByUwidBatch2(uwidList: List<String>?): Map<String, String?>?
    fun searchByKeyBatch2(keyList: List<String>?): Map<String, String?>?
    fun searchByUwidForKeyBatch2(uwidList: List<String>?): Map<String, String?>?
}
