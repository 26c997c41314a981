/*
 * Acts as a process-wide singleton that loads and caches app resources by name: typefaces from
 * assets, lexicon dictionaries and hdb stores, Android resource ids and strings, JSON lookup
 * tables, and client objects for the sharing SDKs. Most getters follow one pattern: return null or
 * 0 on empty input, look in a companion HashMap, load on a miss, store the result only when
 * loading succeeds, and log and return null on an exception. All state lives in the companion
 * object, so every caller of instance sees the same caches, settings, account, recent words and id
 * counters. The release methods close cached objects and remove them, so the next getter call
 * loads them again.
 */
package welderex.hub

import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.os.Build
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.api.WelderexAppThreadApi
import com.welderex.framework.base.AppBaseApplication
import com.welderex.framework.repo.db.pojo.AppAccountInfo
import com.welderex.framework.repo.lexicon.dao.DaoAppLocalHdb
import com.welderex.log.api.WelderexLogApi
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.SdkListener
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private, so the single instance comes from the companion's instance property;
 * the methods themselves keep no per-instance state.
 */
class AppResourceManager private constructor() {

    /**
     * Loads an asset typeface once per asset path and then serves it from typefaceCache. A failed
     * load is logged and not cached, so the next call with the same name tries again.
     */
    fun getFont2(fontName: String?): Typeface? {
        fontName ?: return null
        val application = AppBaseApplication.getApplication()
        try {
            if (!typefaceCache.containsKey(fontName)) {
                val typeface = Typeface.createFromAsset(application.assets, fontName)
                typefaceCache[fontName] = typeface
            }
        } catch (e: Exception) {
            WelderexLogApi.error(TAG_NAME, "getFont() ${fontName} failed , because ${e.message}")
            return null
        }
        return typefaceCache[fontName]
    }

    /**
     * On API 29 and later, builds a typeface whose glyphs come from the target font, with the
     * alternative font as a custom fallback family. On older releases it loads only
     * compatibilityFont.
     */
    fun getFontWithFallback2(targetFontPath: String, alternativeFontPath: String, compatibilityFont: String): Typeface? {
        // The cache key is derived from both font paths
        val fontFlag = JsonCheck.toMd5(targetFontPath + alternativeFontPath)
        // compatibilityFont is not part of the key, so two calls that differ only in that argument
        // share one cached typeface.
        try {
            if (!typefaceCache.containsKey(fontFlag)) {
                val application = AppBaseApplication.getApplication()
                val asset = application.assets
                val typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A missing or unreadable asset throws here; the catch below returns null and
                    // stores nothing, so a later call retries the build.
                    val targetFont = Font.Builder(asset, targetFontPath).build()
                    val targetFontFamily = FontFamily.Builder(targetFont).build()
                    val alternativeFont = Font.Builder(asset, alternativeFontPath).build()
                    val alternativeFontFamily = FontFamily.Builder(alternativeFont).build()
                    val builder = Typeface.CustomFallbackBuilder(targetFontFamily)
                    builder.addCustomFallback(alternativeFontFamily)
                    builder.build()
                } else {
                    Typeface.createFromAsset(asset, compatibilityFont)
                }
                typefaceCache[fontFlag] = typeface
            }
        } catch (e: Exception) {
            WelderexLogApi.error(TAG_NAME, "getFontWithFallback() targetFontPath=${targetFontPath} alternativeFontPath=${alternativeFontPath} compatibilityFont=${compatibilityFont} failed , because ${e.message}")
            return null
        }
        return typefaceCache[fontFlag]
    }

    /**
     * Shares aDictCache with loadLexicon under the same cikuName key, so whichever method loads a
     * name first decides which dictionary both methods return.
     */
    fun getLexicon(cikuName: String?, cikuPath: String?): LocalADict? {
        cikuName ?: return null
        cikuPath ?: return null
        try {
            if (!aDictCache.containsKey(cikuName)) {
                val localADict = LexiconRepo.loadLexiconForAdgz2(cikuPath)
                // A null load result is not stored, so the next call for this name reads cikuPath
                // again.
                if (localADict != null) {
                    aDictCache[cikuName] = localADict
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.error(TAG_NAME, "Get DaoLocalADict ${cikuName} failed , because ${e.message}")
            return null
        }
        return aDictCache[cikuName]
    }

    /**
     * Keys hdbCache by file name; the cached store stays open until releaseHdb is called for that
     * name.
     */
    fun getHdb(hdbFileName: String?): DaoAppLocalHdb? {
        hdbFileName ?: return null
        try {
            if (!hdbCache.containsKey(hdbFileName)) {
                val daoAppLocalHdb = LexiconRepo.loadLexiconHdb2(hdbFileName)
                if (daoAppLocalHdb != null) {
                    hdbCache[hdbFileName] = daoAppLocalHdb
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.error(TAG_NAME, "Get DaoAppLocalHdb ${hdbFileName} failed , because ${e.message}")
            return null
        }
        return hdbCache[hdbFileName]
    }

    /**
     * Removes the entry before releasing the store, so a later getHdb call loads a fresh store
     * rather than returning the released one.
     */
    @Synchronized
    fun releaseHdb(hdbFileName: String) {
        val daoAppLocalHdb = hdbCache[hdbFileName]
        if (daoAppLocalHdb != null) {
            hdbCache.remove(hdbFileName)
            daoAppLocalHdb.release()
        }
    }

    /**
     * Pre-increments, so the first id is 1; the log prints the counter plus one, which is the
     * value returned.
     */
    fun nextHdbId() : Int {
        WelderexLogApi.nLog("${TAG_NAME}->DaoAppLocalHdb()->getHdbId()=${HDB_ID_COUNTER + 1}")
        return ++HDB_ID_COUNTER
    }

    /**
     * Returns null for null or empty input, otherwise one concatenated string. A JSONException
     * from parsing the pinyin asset propagates to the caller.
     */
    @Throws(JSONException::class)
    fun expandPinyinCodes(keyword: String?): String? {
        val charChunks = keyword ?: return null
        if (charChunks.isEmpty()) {
            return null
        }
        val expandWord = StringBuilder()
        val keywordLength = charChunks.length
        val rangeEnd = keywordLength - 1
        // The keyword is read as two-character codes, each mapped through the pinyin table
        for (charIndex in 0..rangeEnd step 2) {
            // The table is parsed on the first loop pass and kept in the companion for later
            // calls. If the asset text is empty, pinyinJson stays null and every chunk adds an
            // empty string.
            if (pinyinJson == null) {
                if (!pinyinText.isNullOrEmpty()) {
                    pinyinJson = JSONObject(pinyinText!!)
                }
            }
            var combinedKey: String? = ""
            if (charChunks.length >= (charIndex + 2)) {
                val newKey = charChunks.substring(charIndex, charIndex + 2)
                // Chunks that are not keys in the table add nothing, so the result can be shorter
                // than the input or empty.
                combinedKey = if (pinyinJson?.has(newKey) == true) {
                    pinyinJson?.optString(newKey)
                } else {
                    ""
                }
            }
            expandWord.append(combinedKey)
        }
        if (pinyinJson == null) {
            if (!pinyinText.isNullOrEmpty()) {
                pinyinJson = JSONObject(pinyinText!!)
            }
        }
        return expandWord.toString()
    }

    /**
     * Returns the table's value for the keyword, or the keyword itself when it is not a key.
     * Example: a key absent from the table, such as "Z", comes back as "Z". Empty input returns
     * null.
     */
    @Throws(JSONException::class)
    fun lookupMapping(keyword: String?) : String? {
        var explanation: String? = keyword ?: return null
        if (explanation.isNullOrEmpty()) {
            return null
        }
        if (mappingJson == null) {
            // Parsed once from the inline text; clearCaches sets mappingJson to null, so the next
            // call parses it again.
            mappingJson = JSONObject(mappingText)
        }
        if (mappingJson?.has(explanation) == true) {
            explanation = mappingJson?.optString(explanation)
        }
        return explanation
    }

    fun nextLexiconId() : Int {
        WelderexLogApi.nLog("${TAG_NAME}->DaoAppLocalDict()->getLexiconId()=${LEXICON_ID_COUNTER + 1}")
        return ++LEXICON_ID_COUNTER
    }

    /**
     * Looks names up as mipmap resources, because getResourceTypeName on the platform
     * launcher-icon mipmap returns "mipmap". The result is 0 when the name is not found.
     */
    fun getResourceId(drawableResourceName: String?) : Int {
        if (drawableResourceName.isNullOrEmpty()) {
            return 0
        }
        var drawableId = 0
        try {
            val application = AppBaseApplication.getApplication()
            if (drawableIdCache.containsKey(drawableResourceName)) {
                drawableId = drawableIdCache[drawableResourceName] ?: 0
            } else {
                val defType = application.resources.getResourceTypeName(android.R.mipmap.sym_def_app_icon)
                drawableId = application.resources.getIdentifier(drawableResourceName, defType, application.packageName)
                // Only ids above 0 are cached, so a name that is missing now is looked up again on
                // later calls. This cache also serves getDrawableResourceId.
                if (drawableId > 0) {
                    drawableIdCache[drawableResourceName] = drawableId
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG_NAME, e)
        }
        return drawableId
    }

    /**
     * Resolves a string resource by name and returns its text, or the name itself when no resource
     * matches.
     */
    fun getLocalizedString(stringResourceName: String?): String? {
        if (stringResourceName.isNullOrEmpty()) {
            return null
        }
        val application = AppBaseApplication.getApplication()
        var stringId = 0
        try {
            if (stringIdCache.containsKey(stringResourceName)) {
                stringId = stringIdCache[stringResourceName] ?: 0
            } else {
                // The type name of the platform cancel string is "string", so getIdentifier
                // searches this package's string resources.
                val defType = application.resources.getResourceTypeName(android.R.string.cancel)
                stringId = application.resources.getIdentifier(stringResourceName, defType, application.packageName)
                // A result of 0 is cached too, so a missing name is not looked up again until
                // clearCaches.
                stringIdCache[stringResourceName] = stringId
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG_NAME, e)
            // Setting -1 skips the getString call below, so an exception returns the input name
            // unchanged.
            stringId = -1
        }
        var localizedString: String? = stringResourceName
        if (stringId > 0) {
            localizedString = application.getString(stringId)
        }
        return localizedString
    }

    /**
     * Creates the client at most once: it is stored only after every check passes, while each
     * early return leaves qqApi null so a later call tries again.
     */
    fun initQQApi2(): TencentApi? {
        if (qqApi == null) {
            WelderexLogApi.nLog("${TAG_NAME}->initQQApi()")
            if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
                WelderexLogApi.nLog("${TAG_NAME}->initQQApi() failed with not agree acme protocol")
                return null
            }
            // Reads the app id from manifest meta-data; a missing or empty value stops
            // initialization.
            val qqId = DeviceIdentity.getMetaData("QQ_ID")
            if (!WelderexAppEnvApi.isSupportQQ() || qqId.isNullOrEmpty()) {
                WelderexLogApi.nLog("${TAG_NAME}->initQQApi() failed isSupportQQ=${WelderexAppEnvApi.isSupportQQ()} qqId=${qqId}")
                return null
            }
            // Any exception from createInstance becomes null and is handled like a null result.
            // The authority passed is the package name followed by ".provider".
            val tencent: TencentApi? = try {
                TencentApi.createInstance(qqId, AppBaseApplication.getApplication(), "${AppBaseApplication.getApplication().packageName}.provider")
            } catch (e: Exception) {
                null
            }
            if (tencent == null) {
                WelderexLogApi.nLog("${TAG_NAME}->initQQApi() failed tencent is null")
                return null
            } else {
                TencentApi.setPermissionGranted(true)
            }
            qqApi = tencent
        }
        return qqApi
    }

    fun getTranslationPosMapping2(pos: String?): String? {
        if (pos.isNullOrEmpty()) {
            return null
        }
        try {
            if (posIndexJson == null) {
                val posJsonText = WelderexAppFileApi.getAssetFileText("json/pos_index.json")
                if (!posJsonText.isNullOrEmpty()) {
                    posIndexJson = JSONObject(posJsonText)
                }
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(TAG_NAME, e)
        }
        val indexPos = posIndexJson?.optString(pos)
        WelderexLogApi.iLog("getTranslationPosMapping() pos=${pos} indexPos=${indexPos}")
        return indexPos
    }

    /**
     * Needs the protocol agreement, the support flag and a non-empty app id; the client is
     * registered with that id before it is cached.
     */
    fun initWechatApi2(): IWXAPI? {
        if (wechatApi == null) {
            WelderexLogApi.nLog("${TAG_NAME}->initWechatApi()")
            if (!WelderexAppEnvApi.isAgreeWelderexProtocol()) {
                WelderexLogApi.nLog("${TAG_NAME}->initWechatApi() failed with not agree acme protocol")
                return null
            }
            val wxAppId = WelderexAppEnvApi.getWxAppId()
            if (!WelderexAppEnvApi.isSupportWechat() || wxAppId.isEmpty()) {
                WelderexLogApi.nLog("${TAG_NAME}->initWechatApi() failed isSupportWechat=${WelderexAppEnvApi.isSupportWechat()} wxAppId=${wxAppId}")
                return null
            }
            val wxapi = WXAPIFactory.createWXAPI(AppBaseApplication.getApplication(), wxAppId, true)
            wxapi.registerApp(wxAppId)
            wechatApi = wxapi
        }
        return wechatApi
    }

    /**
     * Unlike initQQApi2 and initWechatApi2, there is no protocol-agreement check before creating
     * this client.
     */
    fun initWeiboApi(): IWBAPI? {
        if (weiboApi == null) {
            WelderexLogApi.nLog("${TAG_NAME}->initWeiboApi()")
            val wbAppId = DeviceIdentity.getMetaData("WEIBO_ID")
            if (!WelderexAppEnvApi.isSupportWeibo() || wbAppId.isNullOrEmpty()) {
                WelderexLogApi.nLog("${TAG_NAME}->initWeiboApi() failed isSupportWeibo=${WelderexAppEnvApi.isSupportWeibo()} wbAppId=${wbAppId}")
                return null
            }
            val authInfo = AuthInfo(AppBaseApplication.getApplication(), wbAppId, "http://www.app-site.example", "email")
            val wbAPI = WBAPIFactory.createWBAPI(AppBaseApplication.getApplication())
            if (wbAPI == null) {
                WelderexLogApi.nLog("${TAG_NAME}->initWeiboApi() failed wbAPI is null")
                return null
            }
            // The success callback assigns the same object again. The failure callback only logs
            // and leaves weiboApi as it is.
            wbAPI.registerApp(AppBaseApplication.getApplication(), authInfo, object : SdkListener {
                override fun onInitSuccess() {
                    WelderexLogApi.dLog("${TAG_NAME}->initWeiboApi()->onInitSuccess()")
                    weiboApi = wbAPI
                }
                override fun onInitFailure(e: Exception?) {
                    WelderexLogApi.eLog("${TAG_NAME}->initWeiboApi()->onInitFailure() err=${e?.message}")
                }
            })
            // Assigned right away, so callers get the client before the SDK reports that
            // initialization finished.
            weiboApi = wbAPI
        }
        return weiboApi
    }

    /**
     * The counter is atomic, so the increment is counted even if the log call throws.
     */
    fun logFree(uwid: String? = null) {
        freeCounter.incrementAndGet()
        try {
            WelderexLogApi.dLog("[free] uwid=${uwid} current process=${android.os.Process.myPid()} thread=${Thread.currentThread().id} count=${getFreeCount()}")
        } catch (e: Throwable) {
            WelderexLogApi.exception(TAG_NAME, e)
        }
    }

    /**
     * Removes the entry before closing it, so getLexicon or loadLexicon will load this name again.
     */
    @Synchronized
    fun releaseADict(cikuName: String) {
        val localADict = aDictCache[cikuName]
        if (localADict != null) {
            aDictCache.remove(cikuName)
            localADict.close()
        }
    }

    /**
     * Closes every cached dictionary and then empties the map. If a close throws, the clear is
     * skipped and the remaining entries stay cached.
     */
    @Synchronized
    fun releaseAllADicts() {
        WelderexLogApi.nLog("releaseAllADict()")
        try {
            for (localADict in aDictCache.values) {
                localADict.close()
            }
            aDictCache.clear()
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG_NAME, e)
        }
    }

    /**
     * The type name of the platform email-types array is "array". As with colors, a 0 result is
     * cached for the name.
     */
    fun getArrayResourceId(arrayResourceName: String?) : Int {
        if (arrayResourceName.isNullOrEmpty()) {
            return 0
        }
        val application = AppBaseApplication.getApplication()
        var arrayId = 0
        try {
            if (arrayIdCache.containsKey(arrayResourceName)) {
                arrayId = arrayIdCache[arrayResourceName] ?: 0
            } else {
                val defType = application.resources.getResourceTypeName(android.R.array.emailAddressTypes)
                arrayId = application.resources.getIdentifier(arrayResourceName, defType, application.packageName)
                arrayIdCache[arrayResourceName] = arrayId
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG_NAME, e)
        }
        return arrayId
    }

    /**
     * Resolves a color resource id through the "color" type taken from a platform color.
     * Exceptions are logged and 0 is returned.
     */
    fun getColorResourceId(colorResourceName: String?) : Int {
        if (colorResourceName.isNullOrEmpty()) {
            return 0
        }
        var colorId = 0
        try {
            val application = AppBaseApplication.getApplication()
            if (colorIdCache.containsKey(colorResourceName)) {
                colorId = colorIdCache[colorResourceName] ?: 0
            } else {
                val defType = application.resources.getResourceTypeName(android.R.color.background_dark)
                colorId = application.resources.getIdentifier(colorResourceName, defType, application.packageName)
                colorIdCache[colorResourceName] = colorId
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG_NAME, e)
        }
        return colorId
    }

    /**
     * Same as getResourceId but with the "drawable" type, and it writes into the same
     * drawableIdCache. A name first resolved by either method is then served from the cache to
     * both.
     */
    fun getDrawableResourceId(drawableResourceName: String?) : Int {
        if (drawableResourceName.isNullOrEmpty()) {
            return 0
        }
        var drawableId = 0
        try {
            val application = AppBaseApplication.getApplication()
            if (drawableIdCache.containsKey(drawableResourceName)) {
                drawableId = drawableIdCache[drawableResourceName] ?: 0
            } else {
                val defType = application.resources.getResourceTypeName(android.R.drawable.sym_def_app_icon)
                drawableId = application.resources.getIdentifier(drawableResourceName, defType, application.packageName)
                if (drawableId > 0) {
                    drawableIdCache[drawableResourceName] = drawableId
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.exception(TAG_NAME, e)
        }
        return drawableId
    }

    /**
     * Reads from AppResourceCache first. Local resources are never downloaded, so a cache miss for
     * them returns null.
     */
    @WorkerThread
    fun getAppResourceData2(dtype: String = WelderexAppEnvApi.getAtypeId().toString(), url: String?, isLocalResource: Boolean = true): ByteArray? {
        url ?: return null
        val resourceStore = AppResourceCache
        var resourceData = resourceStore.getBytes2(dtype, url)
        if (!isLocalResource && resourceData == null) {
            // Refuses to download on the main thread and throws instead, so remote reads must run
            // on a worker thread.
            if (WelderexAppThreadApi.isMainThread()) {
                throw RuntimeException("getAppResourceData() failed NetworkOnMainThreadException!")
            }
            resourceData = WelderexAppRequestApi.downloadFileRequest(url)
            // Whatever the download returns is passed to the cache under the same dtype and url
            // pair used for the read above.
            resourceStore.saveBytes(dtype, url, resourceData, null)
        }
        return resourceData
    }

    fun getPageOffsetX() = pageOffsetX

    fun getPageOffsetY() = pageOffsetY

    fun getAppAccountInfo() = accountInfo

    fun getLineSpacing() = lineSpacing

    fun getTextScale() = textScale

    /**
     * Passing null clears the account and logs the uid being cleared; synchronized so the log and
     * the assignment happen together.
     */
    @Synchronized
    fun setAppAccountInfo(account: AppAccountInfo? = null) {
        if (account == null) {
            WelderexLogApi.dLog("${TAG_NAME}->clearAppAccountInfo() uid=${accountInfo?.uid}")
        } else {
            WelderexLogApi.dLog("${TAG_NAME}->setCacheAppAccountInfo() uid=${account.uid}")
        }
        accountInfo = account
    }

    fun getFreeCount(): Int = freeCounter.get()

    /**
     * Always clears first, so null or an empty list leaves no recent words.
     */
    fun replaceRecentWords(words: List<String>?) {
        recentWords.clear()
        if (!words.isNullOrEmpty()) {
            recentWords.addAll(words)
        }
    }

    /**
     * Returns the shared list itself, not a copy, so changes made by callers are seen by every
     * other caller.
     */
    fun getRecentWords(): ArrayList<String> {
        return recentWords
    }

    /**
     * Empties the id caches and recent words, closes all cached dictionaries, and drops the parsed
     * mapping table so lookupMapping parses it again.
     */
    fun clearCaches() {
        arrayIdCache.clear()
        stringIdCache.clear()
        colorIdCache.clear()
        drawableIdCache.clear()
        drawableIdCache.clear()
        recentWords.clear()
        releaseAllADicts()
        mappingJson = null
    }

    /**
     * These setters write companion fields, so the values are shared by the whole process until
     * set again; all of them start at 0.
     */
    fun setPageOffsetX(offsetX: Float) {
        AppResourceManager.pageOffsetX = offsetX
    }

    fun setPageOffsetY(offsetY: Float) {
        AppResourceManager.pageOffsetY = offsetY
    }

    fun setTextScale(scale: Float) {
        AppResourceManager.textScale = scale
    }

    fun setLineSpacing(spacing: Float) {
        AppResourceManager.lineSpacing = spacing
    }

    /**
     * Loads through the lexicon API from assetsDir, with "ciku/" as the default, and caches the
     * result under cikuName in the same map as getLexicon.
     */
    fun loadLexicon(cikuName: String?, assetsDir: String = "ciku/"): LocalADict? {
        if (cikuName == null) return null
        try {
            if (!aDictCache.containsKey(cikuName)) {
                val localADict = WelderexAppLexiconApi.loadLexiconForAdgz(cikuName, assetsDir)
                if (localADict != null) {
                    aDictCache[cikuName] = localADict
                }
            }
        } catch (e: Exception) {
            WelderexLogApi.error(TAG_NAME, "Get DaoLocalADict ${cikuName} failed , because ${e.message}")
            return null
        }
        return aDictCache[cikuName]
    }

    /**
     * Returns the companion gson when it is set; otherwise it creates a new Gson on each call
     * without storing it.
     */
    fun getGson(): com.google.gson.Gson {
        return gson ?: com.google.gson.Gson()
    }

    companion object {

        /**
         * Kotlin's lazy is synchronized by default, so each of these values is created once, on
         * first use.
         */
        private val TAG_NAME by lazy {
            AppResourceManager::class.java.simpleName
        }

        private val typefaceCache by lazy {
            HashMap<String, Typeface>()
        }

        private val aDictCache by lazy {
            HashMap<String, LocalADict>()
        }

        private val hdbCache by lazy {
            HashMap<String, DaoAppLocalHdb>()
        }

        private val arrayIdCache by lazy {
            HashMap<String, Int>()
        }

        private val stringIdCache by lazy {
            HashMap<String, Int>()
        }

        private val colorIdCache by lazy {
            HashMap<String, Int>()
        }

        // Shared by the mipmap and drawable lookups
        private val drawableIdCache by lazy {
            HashMap<String, Int>()
        }

        private val recentWords by lazy {
            ArrayList<String>()
        }

        /**
         * The asset is read once; an empty result leaves the pinyin table unparsed, and
         * expandPinyinCodes then returns empty strings.
         */
        private val pinyinText by lazy {
            WelderexAppFileApi.getAssetFileText("pinyin.json")
        }

        /**
         * Inline JSON with short keys, parsed by lookupMapping into mappingJson on first use.
         */
        private val mappingText by lazy {
            "{\"\\u0011\":\"pron.|代词\",\"\\u0012\":\"poss pron.|物主代词\",\"\\u0013\":\"n.|名词\",\"\\u0014\":\"npl.|复数名词\",\"\\u0015\":\"pl.|复数\",\"\\u0016\":\"plural pres|复数的总称\",\"!\":\"adj.|形容词\",\"\\\"\":\"adjective postpositive|形容词后置的\",\"#\":\"poss adj.|所有格\",\"\$\":\"comp.|修饰语\",\"1\":\"adv.|副词\",\"2\":\"rel adv.|关系副词\",\"A\":\"v.|动词\",\"B\":\"aux v.|助动词\",\"C\":\"modal v.|情态动词\",\"D\":\"phr v.|短语动词\",\"E\":\"vlink|连接动词\",\"F\":\"modal aux vb.|情态助动词\",\"G\":\"vi.|不及物动词\",\"H\":\"vt.|及物动词\",\"I\":\"vt fus.|不可分及物动词\",\"J\":\"vt sep.|可分及物动词\",\"K\":\"pt.|过去式\",\"L\":\"infinitive marker|不定式标记\",\"Q\":\"number|数词\",\"R\":\"ordinal number|序数词\",\"S\":\"cardinal number|基数词\",\"a\":\"det.|限定词\",\"b\":\"predeterminer|前限定词\",\"c\":\"definite article|定冠词\",\"d\":\"indefinite article|不定冠词\",\"e\":\"rel det.|关系限定词\",\"q\":\"prep.|介词\",\"r\":\"pp.|介词短语\",\"\u0081\":\"conj.|连词\",\"\u0091\":\"exclam.|感叹词\",\"\u0092\":\"interj.|感叹词\",\"¡\":\"abbr.|缩写词\",\"¢\":\"short form|简式词\",\"£\":\"symbol|符号词\",\"¤\":\"contraction|缩约词\",\"¥\":\"prefix|前缀词\",\"¦\":\"suffix|后缀词\",\"¨\":\"combing form|组合形式\",\"°\":\"无词性\"}"
        }

        /**
         * Parsed tables are kept here after the first parse so the JSON is not parsed again on
         * every lookup.
         */
        private var pinyinJson: JSONObject? = null

        private var mappingJson: JSONObject? = null

        private var posIndexJson: JSONObject? = null

        private var gson: Gson? = null

        private var lineSpacing: Float = 0.0f

        private var textScale: Float = 0.0f

        private var pageOffsetY: Float = 0.0f

        private var pageOffsetX: Float = 0.0f

        private var weiboApi: IWBAPI? = null

        private var qqApi: TencentApi? = null

        private var wechatApi: IWXAPI? = null

        private var accountInfo: AppAccountInfo? = null

        /**
         * Plain counters raised only by nextLexiconId and nextHdbId; the ids they hand out start
         * from 1.
         */
        private var LEXICON_ID_COUNTER: Int = 0

        private var HDB_ID_COUNTER: Int = 0

        /**
         * Counts calls to logFree for the life of the process; nothing in this class resets it.
         */
        private val freeCounter = AtomicInteger(0)

        /**
         * SYNCHRONIZED mode makes concurrent first reads of instance create only one
         * AppResourceManager.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppResourceManager() }

        val instance: AppResourceManager
            get() {
                return instanceHolder.value
            }
    }
}
