/*
 * Wraps one dictionary, identified by dictId, behind the LexiconDict interface and forwards each
 * query to the lookup calls inherited from BaseDaoLocalDict. prepareDict must run first: it
 * converts the source file at srcPath into the file at lexiconPath when that file is missing, then
 * loads it with initDict2. The result is kept in lexiconLoadStatus, which every query checks and
 * which close clears. The companion object separately wraps a second, process-wide dictionary that
 * has its own load, lookup and free calls and does not use dictId.
 */
package welderex.hub

import com.welderex.ciku.BaseDaoLocalDict
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.io.File

/**
 * The key argument is not stored as given; init turns it into maskKey, which is what the convert
 * and load calls receive.
 */
class LocalADict(private var srcPath: String?, private var lexiconPath: String?, key: Int, private var dictId: Int) : BaseDaoLocalDict() ,LexiconDict{

    companion object {
        /**
         * Returns null for a null or empty key without calling hddictSearchHtml; otherwise the
         * lookup runs while holding the lockKey monitor, so two threads never search at the same
         * time through this method.
         */
        fun getHdDictHtml(key: String?): ByteArray? {
            synchronized(lockKey) {
                return if (key.isNullOrEmpty()) null else hddictSearchHtml(key)
            }
        }

        /**
         * Passes on the status code from freeHddict unchanged; nothing here clears any state, so
         * callers should not search after freeing.
         */
        fun freeHddictMemory(): Int {
            return freeHddict()
        }

        /**
         * Success means loadHddict returned zero or more; a missing file returns false without
         * calling it, and both branches log the path.
         */
        fun loadHdDict2(filePath: String?): Boolean {
            val start = System.currentTimeMillis()
            return if (WelderexAppFileApi.isFileExist(filePath)) {
                val status = loadHddict(filePath!!) >= 0
                WelderexLogApi.nLog(TAG + "->loadHdDict() $filePath status=$status consume=${System.currentTimeMillis() - start}")
                status
            } else {
                WelderexLogApi.nLog(TAG + "->loadHdDict() failed $filePath not exist")
                false
            }
        }

        /**
         * Returns -1 when either argument is null or empty, without calling getMaskKey.
         */
        fun maskKeyOrDefault(lexiconUserId: String?, lexiconKey: String?): Int {
            if (lexiconUserId.isNullOrEmpty() || lexiconKey.isNullOrEmpty()) return -1
            return getMaskKey(lexiconUserId, lexiconKey)
        }

        /**
         * Monitor object that getHdDictHtml synchronizes on; it is not used by the per-instance
         * query methods.
         */
        private val lockKey = "lexcion_search_lock"
        /**
         * The simple class name is computed on first use of TAG and reused for every log line
         * after that.
         */
        private val classNameLazy = lazy { LocalADict::class.java.simpleName }
        private val TAG: String
            get() = classNameLazy.value
    }

    /**
     * Key passed to both convertADict and loadADict; a file converted with one maskKey is then
     * loaded with the same value, since both read this one field.
     */
    private val maskKey:Int
    /**
     * 词典是否load status
     */
    private var lexiconLoadStatus: Boolean = false

    init {
        // Adds a fixed offset to the constructor key; Int addition wraps on overflow instead of
        // throwing.
        this.maskKey = key + 948873246
    }

    /**
     * 辞典是否有效
     */
    override fun prepareDict(): Boolean {
        // If lexiconPath is missing, it is converted and then loaded, and a load is attempted only
        // when conversion succeeds. If it already exists, it is loaded directly. Any failure
        // deletes lexiconPath, so the next call tries to convert again. But convertDict2 deletes
        // srcPath whatever the result, so a second conversion attempt fails unless the source has
        // been put back.
        var prepareStatus = true
        if (!WelderexAppFileApi.isFileExist(lexiconPath)) {
            var ok = convertDict2()
            if (ok) {
                ok = initDict2()
            }
            prepareStatus = ok
        } else {
            prepareStatus = initDict2()
        }
        if (!prepareStatus) {
            WelderexAppFileApi.deleteFileOrDir(lexiconPath)
        }
        this.lexiconLoadStatus = prepareStatus
        return lexiconLoadStatus
    }

    private fun readIntBigEndian(bytes: ByteArray?, index: Int): Int {
        // Returns -1 when there is no array or when the index has no full 4-byte group, for
        // example index 1 of a 6-byte array.
        if (bytes == null || index >= bytes.size / 4) return -1
        val offset = index * 4
        // The first byte is not masked because shl 24 discards its sign-extended upper bits. For
        // example, bytes 00 00 01 02 give 256 + 2 = 258, and 80 00 00 00 gives Int.MIN_VALUE.
        return (bytes[offset].toInt() shl 24) +
                (bytes[offset + 1].toInt() shl 16 and 0xFF0000) +
                (bytes[offset + 2].toInt() shl 8 and 0xFF00) +
                (bytes[offset + 3].toInt() and 0xFF)
    }

    /**
     * 转换成List<Int>，每4字节按大端读取一个整数
     */
    override
    fun toIntList(byteArray: ByteArray?): List<Int> {
        val resultList = mutableListOf<Int>()

        if (byteArray != null) {
            // Integer division drops trailing bytes that do not fill a group: 10 bytes yield 2
            // values and the last 2 bytes are ignored. A null array yields an empty list.
            val count = byteArray.size / 4
            for (i in 0 until count) {
                val value = readIntBigEndian(byteArray, i)
                resultList.add(value)
            }
        }
        return resultList
    }

    override
    fun searchByKey2(key: String?): String? {
        // Every query below starts with this guard, so nothing reaches the dictionary before
        // prepareDict or initDict2 has succeeded, or after close.
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByKey() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=$key!")    
            return null
        }
        // A null or empty key returns null without logging, unlike the not-loaded case above.
        if (key.isNullOrEmpty()) return null
        val data = searchByKey(dictId, key)
        var result: String? = null
        // An empty byte array is treated the same as no match: the result is null and a debug line
        // is logged.
        if (data != null && data.isNotEmpty()) {
            result = String(data, Charsets.UTF_8)
        }else {
            WelderexLogApi.dLog("${TAG}->searchByKey() failed lexicon path=${lexiconPath} dictId=$dictId key=$key!")
        }
        return result
    }

    override
    fun searchByKeyForPrefix2(key: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByKeyForPrefix() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=$key!")
            return null
        }
        if (key.isNullOrEmpty()) return null

        val data = searchByKeyForPrefix(dictId, key)
        var result: String? = null
        if (data != null && data.isNotEmpty()) {
            result = String(data, Charsets.UTF_8)
        } else {
            WelderexLogApi.dLog("${TAG}->searchByKeyForPrefix() failed dictId=$dictId lexicon path=${lexiconPath} key=$key!")
        }
        return result
    }

    override
    fun searchByKeyForBuffer2(key: String?): ByteArray? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByKeyForBuffer() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=$key!")
            return null
        }
        if (key.isNullOrEmpty()) return null
        // Unlike searchByKey2, the raw bytes are returned as they are, so an empty array is passed
        // through, and only a null result is logged.
        val result = searchByKey(dictId, key)
        if (result == null) {
            WelderexLogApi.dLog("${TAG}->searchByKeyForBuffer() failed dictId=$dictId lexicon path=${lexiconPath} key=$key!")
        }
        return result
    }

    override
    fun searchByKeyForUwid2(key: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByKeyForUwid() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=$key!")
            return null
        }
        if (key.isNullOrEmpty()) return null
        val result = searchByKeyForUwid(dictId,key)
        var r:String? = null
        // Only a positive id counts as a hit; 0 or a negative value returns null.
        if (result > 0) {
            r = result.toString()
        } else {
            WelderexLogApi.dLog("${TAG}->searchByKeyForUwid() failed dictId=$dictId lexicon path=${lexiconPath} key=$key!")
        }
        return r
    }

    override
    fun searchForSameKeys2(key: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchForSameKeys() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=$key!")
            return null
        }
        if (key.isNullOrEmpty()) return null
        // The result is returned as is, with no logging when there is no match.
        return searchForSameKeys(dictId, key)
    }

    override
    fun searchByKeyForIndex2(key: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByKeyForIndex() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=$key!")
            return null
        }
        if (key.isNullOrEmpty()) return null
        return searchByKeyForIndex(dictId, key)
    }

    override
    fun searchForKeys2(): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchForKeys() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId!")
            return null
        }
        // Takes no key, so it runs whenever the dictionary is loaded.
        val data = searchForKeys(dictId)
        var result: String? = null
        if (data != null && data.isNotEmpty()) {
            result = String(data, Charsets.UTF_8)
        } else {
            WelderexLogApi.dLog("${TAG}->searchForKeys() failed dictId=$dictId lexicon path=${lexiconPath}!")
        }
        return result
    }

    override
    fun convertDict2(): Boolean {
        val start = System.currentTimeMillis()
        if (!WelderexAppFileApi.isFileExist(srcPath)) {
            WelderexLogApi.nLog("${TAG}->convertDict() failed $srcPath not exist")
            return false
        }
        val srcFile = File(srcPath!!)
        // The hash is read before the source file is deleted below; a sample size of 64 is passed
        // to getFileQuickHash.
        val fileHash = WelderexAppFileApi.getFileQuickHash(AppBaseApplication.getContext(), srcFile, sampleSize = 64)
        // 1 when WelderexAppEnvApi.isShangdi() is true, else 0; the flag goes to convertADict as
        // its first argument.
        val isShangdi = if (WelderexAppEnvApi.isShangdi()) 1 else 0
        val convertResult = convertADict(isShangdi, srcPath!!, lexiconPath!!, maskKey)
        // Any non-negative return counts as success.
        val convertStatus = convertResult >= 0
        // The source file is removed on success and on failure alike.
        WelderexAppFileApi.deleteFileOrDir(srcPath)
        if (!convertStatus) {
            // After a failed conversion, the preference entry for this source file name is set to
            // an empty string, and the partial output at lexiconPath is deleted. After a success,
            // the same entry stores the file hash, or an empty string when none was computed.
            FrameworkPrefDelegate.putValue("00683_${JsonCheck.toMd5(srcFile.name)}", "")
            WelderexAppFileApi.deleteFileOrDir(lexiconPath)
        } else {
            FrameworkPrefDelegate.putValue("00683_${JsonCheck.toMd5(srcFile.name)}", fileHash?: "")
        }
        val cost = System.currentTimeMillis() - start
        WelderexLogApi.nLog("${TAG}->convertDict() $lexiconPath status=$convertStatus consume=$cost")
        return convertStatus
    }

    override
    fun initDict2(): Boolean {
        val start = System.currentTimeMillis()
        if (!WelderexAppFileApi.isFileExist(lexiconPath)) {
            WelderexLogApi.eLog("${TAG}->initDict() failed $lexiconPath not Exist!")
            this.lexiconLoadStatus = false
            return false
        }
        // The flag is 1 when isShangdi() is true, or when the app lexicon type is exactly 1. A
        // null lexicon type, or any other value, gives 0.
        val isFromAssets = if (WelderexAppEnvApi.isShangdi()) 1 else {
            val lexiconType = WelderexAppEnvApi.getAppLexiconType()
            when {
                lexiconType == null -> 0
                lexiconType == 1 -> 1
                else -> 0
            }
        }
        val loadResult = loadADict(isFromAssets,dictId, lexiconPath!!, maskKey)
        // Only -1 is treated as failure here, unlike conversion, where any negative value fails.
        // Because initDict2 sets lexiconLoadStatus itself, calling it directly enables queries
        // without prepareDict.
        val loadStatus = loadResult != -1
        WelderexLogApi.nLog("${TAG}->initDict() $lexiconPath status=$loadStatus consume=${System.currentTimeMillis() - start}")
        this.lexiconLoadStatus = loadStatus
        return loadStatus
    }

    override
    fun getDescription():ByteArray?{
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getDescription() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId!")
            return null
        }
        return getDescription(dictId)
    }

    override
    fun searchByUwid2(uwid: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByUwid() failed lexiconLoadStatus=$lexiconLoadStatus uwid=$uwid!")
            return null
        }
        if (uwid.isNullOrEmpty()) return null
        // The uwid must be a decimal integer string: toInt throws NumberFormatException otherwise,
        // and that is not caught here.
        val data = searchByUwid(dictId, uwid.toInt())
        var result: String? = null
        if (data != null && data.isNotEmpty()) {
            result = String(data, Charsets.UTF_8)
        } else {
            WelderexLogApi.dLog("${TAG}->searchByUwid() failed dictId=$dictId lexicon path=${lexiconPath} uwid=$uwid!")
        }
        return result
    }

    override
    fun getChapter2(chapterId: Int): ByteArray? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapter() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId!")
            return null
        }
        // Note the argument order: chapterId comes first and dictId last, the same as in the other
        // chapter and segid calls below.
        return getChapter(chapterId,dictId)
    }

    override
    fun getChapterSlice2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): ByteArray? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapterSlice() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId startPos=$startCharIndex endPos=$endCharIndex!")
            return null
        }
        return getChapterSlice(chapterId, startCharIndex, endCharIndex,dictId)
    }

    override
    fun getChapterShiwen2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapterShiwen() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId startPos=$startCharIndex endPos=$endCharIndex!")
            return null
        }
        return getChapterShiwen(chapterId, startCharIndex, endCharIndex,dictId)
    }

    override
    fun getChapterSegitems2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapterSegitems() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId startPos=$startCharIndex endPos=$endCharIndex!")
            return null
        }
        return getChapterSegitems(chapterId, startCharIndex, endCharIndex,dictId)
    }

    override
    fun getChapterJu2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapterJu() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId startPos=$startCharIndex endPos=$endCharIndex!")
            return null
        }
        return getChapterJu(chapterId, startCharIndex, endCharIndex,dictId)
    }

    override
    fun getChapterDuan2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapterDuan() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId startPos=$startCharIndex endPos=$endCharIndex!")
            return null
        }
        return getChapterDuan(chapterId, startCharIndex, endCharIndex,dictId)
    }

    override
    fun getChapterHighlightItems2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapterHighlightItems() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId startPos=$startCharIndex endPos=$endCharIndex!")
            return null
        }
        return getChapterHighlightItems(chapterId, startCharIndex, endCharIndex,dictId)
    }

    override
    fun getChapterAudioHighlightitems2(chapterId: Int, startCharIndex: Int, endCharIndex: Int): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getChapterAudioHighlightitems() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId chapter_id=$chapterId startPos=$startCharIndex endPos=$endCharIndex!")
            return null
        }
        return getChapterAudioHighlightitems(chapterId, startCharIndex, endCharIndex,dictId)
    }

    override
    fun searchByUwidForKey2(uwid: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByUwidForKey() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId uwid=$uwid!")
            return null
        }
        if (uwid.isNullOrEmpty()) return null
        val result = searchByUwidForKey(dictId,uwid.toInt())
        var r:String? = null
        if (result != null && result.isNotEmpty()) {
            r = String(result, Charsets.UTF_8)
        } else {
            WelderexLogApi.dLog("${TAG}->searchByUwidForKey() failed dictId=$dictId lexicon path=${lexiconPath} uwid=$uwid!")
        }
        return r
    }

    override
    fun getHighlightStructure2(): ByteArray? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->getHighlightStructure() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId!")
            return null
        }
        return getHighlightStructure(dictId)
    }

    override
    fun searchBySegid2(segid: Int): ByteArray? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchBySegid() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId segid=$segid!")
            return null
        }
        return searchBySegid(segid,dictId)
    }

    override
    fun searchSplitQuery2(query: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.dLog("${TAG}->searchSplitQuery() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId query=$query!")
            return null
        }
        if (query.isNullOrEmpty()) return null
        // Unlike the other guards, a not-loaded dictionary is logged at debug level here.
        return querySplit(dictId, query)
    }

    override
    fun searchByCnClick2(first: String?, last: String?): String? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByCnClick() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId left=$first right=$last!")
            return null
        }
        // A null side is sent as an empty string, and no empty check is done, so a call with both
        // sides null still reaches clickCnMatch. A miss returns null without logging.
        val data = clickCnMatch(dictId, first ?: "", last ?: "")
        var result: String? = null
        if (data != null && data.isNotEmpty()) {
            result = String(data, Charsets.UTF_8)
        }
        return result
    }

    override
    fun searchByCnClickForUwidList2(first: String?, last: String?): List<String>? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByCnClickForUwidList() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId left=$first right=$last!")
            return null
        }
        val data = clickCnMatch(dictId, first ?: "", last ?: "")
        var result: String? = null
        if (data != null && data.isNotEmpty()) {
            result = String(data, Charsets.UTF_8)
        }

        // The match is a tab-separated list of uwids; no data gives a null list.
        val uwidList : List<String>? = result?.split("\t")
        if (!uwidList.isNullOrEmpty()) {
            // A match whose key is a single character is taken as it is
            var foundSingleChar = false
            // Each uwid is looked up on its own through searchByUwidForKey2. The first one whose
            // key is exactly one character stops the loop, and the list is returned unchanged.
            for (uwid in uwidList) {
                val sameKeyStr = searchByUwidForKey2(uwid)
                if (sameKeyStr != null && sameKeyStr.length == 1) {
                    foundSingleChar = true
                    break
                }
            }

            if (foundSingleChar) {
                return uwidList
            }
        }

        // Picks the last character of last, or, when last is null or empty, the first character of
        // first. For example, first "ab" and last "cd" give 'd'. If both are null or empty, the
        // match list is returned as is, and it can be null.
        val key = last?.lastOrNull() ?: first?.firstOrNull() ?: return uwidList

        val sameKeyResult = searchForSameKeys2(key.toString())?.split("\t") ?: emptyList()

        // Same-key uwids come first, followed by the click matches; duplicates between them are
        // kept.
        return sameKeyResult + (uwidList ?: emptyList())
    }

    override fun searchByUwidBatch2(uwidList: List<String>?): Map<String, String?>? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByUwidBatch() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=${uwidList?.joinToString()}!")
            return null
        }
        if (uwidList.isNullOrEmpty()) return null        
        // Each uwid string is converted with toInt, so a non-numeric entry throws before the
        // lookup runs.
        val dataList = searchByUwidBatch(dictId, uwidList.map { it.toInt() }.toIntArray())
        // The result is trusted only when it has one entry per requested uwid, because values are
        // paired with inputs by position.
        if (uwidList.size != dataList.size) {
            WelderexLogApi.eLog("${TAG}->searchByUwidBatch() failed dictId=$dictId uwid size=${uwidList.size} value size=${dataList.size}!")
            return null
        }
        // Each input is paired with the value at the same index, and a null value stays null.
        // associate keeps the last pair for a repeated uwid, so ["5","5"] gives a one-entry map.
        return uwidList.indices.associate { index ->
            uwidList[index] to dataList[index]?.toString(Charsets.UTF_8)
        }
    }

    override fun searchByKeyBatch2(keyList: List<String>?): Map<String, String?>? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByKeyBatch() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=${keyList?.joinToString()}!")
            return null
        }
        if (keyList.isNullOrEmpty()) return null
        // Keys are passed as they are, with no check for empty strings; results are paired by
        // position as in searchByUwidBatch2.
        val dataList = searchByKeyBatch(dictId, keyList.toTypedArray())
        if (keyList.size != dataList.size) {
            WelderexLogApi.eLog("${TAG}->searchByKeyBatch() failed dictId=$dictId key size=${keyList.size} value size=${dataList.size}!")
            return null
        }
        return keyList.indices.associate { index ->
            keyList[index] to dataList[index]?.toString(Charsets.UTF_8)
        }
    }

    override fun searchByUwidForKeyBatch2(uwidList: List<String>?): Map<String, String?>? {
        if (!lexiconLoadStatus) {
            WelderexLogApi.eLog("${TAG}->searchByUwidForKeyBatch() failed lexiconLoadStatus=$lexiconLoadStatus dictId=$dictId key=${uwidList?.joinToString()}!")
            return null
        }
        if (uwidList.isNullOrEmpty()) return null
        // Same conversion and size check as searchByUwidBatch2, but this lookup returns the key
        // for each uwid instead of its data.
        val dataList = searchByUwidForKeyBatch(dictId, uwidList.map { it.toInt() }.toIntArray())
        if (uwidList.size != dataList.size) {
            WelderexLogApi.eLog("${TAG}->searchByUwidForKeyBatch() failed dictId=$dictId uwid size=${uwidList.size} value size=${dataList.size}!")
            return null
        }
        return uwidList.indices.associate { index ->
            uwidList[index] to dataList[index]?.toString(Charsets.UTF_8)
        }
    }

    override fun close() {
        WelderexLogApi.nLog("${TAG}->releaseADict() lexicon path=${this.lexiconPath} lexiconLoadStatus=${this.lexiconLoadStatus}")        
        // releaseADict runs only for a loaded dictionary, and the flag is then cleared. Later
        // queries return null until initDict2 succeeds again, and a second close only logs.
        if (this.lexiconLoadStatus) {
            releaseADict(dictId)
        }
        this.lexiconLoadStatus = false
    }
}
