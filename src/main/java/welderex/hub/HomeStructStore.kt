/*
 * Keeps a home structure for each gtypeId in AppResourceCache, reads it back as typed and ordered
 * views, and keeps a separate price detail document for each atypeId. The writers store entries
 * under the group key module_<gtypeId>: an order array of module types, a lesson object that maps
 * each module type to its dtype array, user order and user lesson string lists, reading data, and
 * one item JSON per dtype stored under the dtype itself. initLocalHomeStructData fills these from
 * bundled asset JSON, and the update methods store JSON that callers pass in. Readers take the
 * module type order first, then the lesson object, then turn each dtype's item JSON into the
 * caller's reified type through getAppModuleInfo and Gson. Price lookups load price_detail once
 * into two in-memory fields, and updateAppModulesPriceInfo clears those fields whenever it stores
 * a new document.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppFileApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.repo.db.pojo.AppResourceInfo
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads and writes the home structure cached per gtypeId, plus the price details cached per
 * atypeId. All cache access goes through AppResourceCache under a group key and an entry key.
 */
class HomeStructStore {

    /**
     * All members live on the companion, so callers use them without an instance. Public inline
     * functions may only reference public members, so lessonKey, userLessonKey, priceDetailKey,
     * the two price fields and the key builders must stay public while the inline readers use
     * them.
     */
    companion object {
        /**
         * Prefix of the structure group key; getModuleCacheKey joins it with a gtypeId.
         */
        private const val moduleKey = "module"
        /**
         * Entry that holds the JSON array of module types in display order.
         */
        const val orderKey = "order"
        /**
         * Entry that holds the JSON object mapping each module type to its array of dtypes. Its
         * presence also tells initLocalHomeStructData that a gtypeId has already been seeded.
         */
        const val lessonKey = "lesson"
        const val readingKey = "reading"
        /**
         * Entry that holds the user's module type order as a Gson-serialized string list.
         */
        const val userOrderKey = "user_order"
        /**
         * Entry that holds the user's accessible dtypes as a Gson-serialized string list. The user
         * readers keep the order of this list.
         */
        const val userLessonKey = "user_lesson"
        /**
         * Prefix of the price group key; getPriceCacheKey joins it with atypeId.
         */
        private const val priceKey = "price"
        /**
         * Entry under the price group that holds the whole price detail document.
         */
        const val priceDetailKey = "price_detail"

        /**
         * Log tag; it evaluates to the simple class name on first use.
         */
        val tagName: String? by lazy { HomeStructStore::class.simpleName }

        /**
         * Builds a map from module type to its list of item objects for the full structure, keyed
         * in the sequence of the order array. A module whose lesson array is missing or empty gets
         * no key, and dtypes without a cached item are dropped, so a module can map to an empty
         * list. Example: order ["a","b"] and lesson {"a":["x","y"],"b":[]}, with only x cached,
         * give {a=[X]}.
         */
        inline fun <reified T:Any> getHomeModuleOriginalStructData():
                LinkedHashMap<String, MutableList<T>> {
            val resultMap: LinkedHashMap<String, MutableList<T>> = linkedMapOf()
            val startTime = System.currentTimeMillis()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            try {
                // The run block lets early exits through return@run still reach the timing log and
                // return the empty map. An exception thrown partway through the loop is caught
                // below, and the modules already added are still returned.
                run {
                    val moduleDtypeList = getModuleOriginalTypes()
                    if (moduleDtypeList.isNullOrEmpty()) {
                        return@run
                    }

                    val cacheKey = getModuleCacheKey(gtypeId)
                    val originalLessonData:String? =
                        AppResourceCache.getString(cacheKey, lessonKey)

                    if (originalLessonData.isNullOrEmpty()) {
                        return@run
                    }

                    // The JSONObject constructor throws on malformed text; the catch then returns
                    // whatever the map holds, which here is nothing.
                    val jsonObject = JSONObject(originalLessonData)

                    moduleDtypeList.forEach { moduleDtype ->

                        val dtypeJsonArray:JSONArray? = jsonObject.optJSONArray(moduleDtype)
                        // optJSONArray yields null when the key is absent or its value is not an
                        // array. The !! below relies on isEmptyArray treating that null as empty.
                        if (JsonArrayUtils.isEmptyArray(dtypeJsonArray)) {
                            // the module not upload any dtype
                        } else {
                            val dtypeList:MutableList<String> =
                                    JsonArrayUtils.toStringList(dtypeJsonArray!!)
                            val dtypeInfoList:MutableList<T> = mutableListOf()
                            // Each dtype costs one cache read through getAppModuleInfo, taken in
                            // the order the lesson array lists them.
                            dtypeList.forEach { dtype ->
                                val dtypeInfo:T? = getAppModuleInfo<T>(dtype)
                                if (dtypeInfo != null) {
                                    dtypeInfoList.add(dtypeInfo)
                                }
                            }
                            resultMap[moduleDtype] = dtypeInfoList
                        }
                    }
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.dLog("getHomeModuleOriginalStructData() " +
                    "gtypeId=$gtypeId moduleTypes=${resultMap.keys} " +
                    "time=${System.currentTimeMillis() - startTime}")
            return resultMap
        }



        /**
         * Has the same shape as getHomeModuleOriginalStructData but is filtered to what the user
         * may access. Module types come from the user order entry. Each module's list holds the
         * user lesson dtypes that also appear in that module's lesson array, in user lesson order.
         * Example: lesson a=[x,y,z] and user lessons [z,x,q] give a=[Z,X]; q is in no listed
         * module and is skipped.
         */
        inline fun <reified T:Any> getHomeModuleUserStructData():
                LinkedHashMap<String, MutableList<T>> {
            val resultMap:LinkedHashMap<String, MutableList<T>> = linkedMapOf()
            val startTime = System.currentTimeMillis()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            try {
                run {
                    val moduleDtypeList:MutableList<String>? = getModuleUserTypes()

                    if (moduleDtypeList.isNullOrEmpty()) {
                        return@run
                    }

                    val cacheKey = getModuleCacheKey(gtypeId)
                    val originalLessonData:String? =
                        AppResourceCache.getString(cacheKey, lessonKey)
                    val userDtypesStr =
                            AppResourceCache.getString(cacheKey, userLessonKey)
                    val userDtypes:MutableList<String>? =
                        if (userDtypesStr.isNullOrEmpty()) {
                            null
                        } else {
                            JsonCheck.parseStringList(userDtypesStr)
                        }

                    // Without the lesson object or a non-empty user lesson list no module can be
                    // filtered, so the map stays empty and the cause is logged.
                    if (originalLessonData.isNullOrEmpty() || userDtypes.isNullOrEmpty()) {
                        WelderexLogApi.eLog("getHomeModuleUserStructData() gtypeId=$gtypeId " +
                                "originalLessonData=$originalLessonData or userDtypes=$userDtypesStr " +
                                "is isNullOrEmpty")
                        return@run
                    }

                    val jsonObject = JSONObject(originalLessonData)

                    moduleDtypeList.forEach { moduleDtype ->
                        val dtypeJsonArray =
                                jsonObject.optJSONArray(moduleDtype)
                        val dtypeList:MutableList<String>? =
                            if (dtypeJsonArray == null) null
                            else JsonArrayUtils.toStringList(dtypeJsonArray)

                        // A module with no dtypes gets no key. A module whose dtypes the user
                        // lacks maps to an empty list.
                        if (dtypeList.isNullOrEmpty()) {
                            // the module not upload any dtype
                        } else {
                            val filerDtypeList:MutableList<T> = mutableListOf()
                            // Iterating userDtypes rather than dtypeList is what makes each list
                            // follow the user's order.
                            userDtypes.forEach { userDtype ->
                                // the user have permission to access this dtype module
                                if (dtypeList.contains(userDtype)) {
                                    val dtypeInfo:T? = getAppModuleInfo<T>(userDtype)
                                    if (dtypeInfo != null) {
                                        filerDtypeList.add(dtypeInfo)
                                    }
                                }
                            }
                            resultMap[moduleDtype] = filerDtypeList
                        }
                    }
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.dLog("getHomeModuleUserStructData() " +
                    "gtypeId=$gtypeId moduleTypes=${resultMap.keys} " +
                    "time=${System.currentTimeMillis() - startTime}")
            return resultMap
        }

        /**
         * Flattens the full structure into a map from dtype to item, walking the modules in the
         * sequence of the order array. A dtype listed under two modules is stored once: the second
         * assignment replaces the value, but the LinkedHashMap keeps the key at its first
         * position.
         */
        inline fun <reified T:Any> getHomeModulesOriginalDataMap():
                LinkedHashMap<String, T> {
            val startTime = System.currentTimeMillis()
            val resultMap = linkedMapOf<String, T>()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            try {
                run {
                    val moduleDtypeList = getModuleOriginalTypes()
                    if (moduleDtypeList.isNullOrEmpty()) {
                        return@run
                    }

                    val cacheKey = getModuleCacheKey(gtypeId)
                    val originalLessonData:String? =
                        AppResourceCache.getString(cacheKey, lessonKey)

                    if (originalLessonData.isNullOrEmpty()) {
                        return@run
                    }

                    val jsonObject = JSONObject(originalLessonData)

                    moduleDtypeList.forEach { moduleDtype ->

                        val dtypeJsonArray = jsonObject.optJSONArray(moduleDtype)
                        if (JsonArrayUtils.isEmptyArray(dtypeJsonArray)) {
                            // the module not upload any dtype
                        } else {
                            val dtypeList = JsonArrayUtils.toStringList(dtypeJsonArray!!)
                            dtypeList.forEach { dtype ->
                                val dtypeInfo:T? = getAppModuleInfo<T>(dtype)
                                if (dtypeInfo != null) {
                                    resultMap[dtype] = dtypeInfo
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.dLog("getHomeModulesOriginalDataMap() " +
                    "gtypeId=$gtypeId dtypes=${resultMap.keys} " +
                    "time=${System.currentTimeMillis() - startTime}")
            return resultMap
        }

        /**
         * Maps each dtype in the user lesson list to its item, in that list's order, without
         * reading the order or lesson entries. Repeated dtypes collapse to one key. There is no
         * early exit here, so the body is not wrapped in run.
         */
        inline fun <reified T:Any> getHomeModulesUserDataMap():
                LinkedHashMap<String, T> {
            val startTime = System.currentTimeMillis()
            val resultMap = linkedMapOf<String, T>()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            try {
                val cacheKey = getModuleCacheKey(gtypeId)
                val userDtypesStr =
                        AppResourceCache.getString(cacheKey, userLessonKey)

                if (!userDtypesStr.isNullOrEmpty()) {
                    JsonCheck.parseStringList(userDtypesStr).forEach { userDtype ->
                        val dtypeInfo:T? = getAppModuleInfo<T>(userDtype)
                        if (dtypeInfo != null) {
                            resultMap[userDtype] = dtypeInfo
                        }
                    }
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.dLog("getHomeModulesUserDataMap() " +
                    "gtypeId=$gtypeId dtypes=${resultMap.keys} " +
                    "time=${System.currentTimeMillis() - startTime}")
            return resultMap
        }

        /**
         * Returns the cached module type order. It returns null, never an empty list, when the
         * entry is missing or empty, cannot be parsed, or holds an empty array, because the list
         * is only created when the first element is added. Callers test the result with
         * isNullOrEmpty.
         */
        fun getModuleOriginalTypes(): MutableList<String>? {
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            var orderList:MutableList<String>? = null
            try {
                val cacheKey = getModuleCacheKey(gtypeId)
                val orderData:String? =
                    AppResourceCache.getString(cacheKey, orderKey)

                if (!orderData.isNullOrEmpty()) {
                    // If the text is not a JSON array, the constructor throws before orderList is
                    // created, so the catch leads to a null result.
                    val jsonArray = JSONArray(orderData)
                    val len = jsonArray.length()
                    for (i in 0 until len) {
                        if (orderList == null) {
                            orderList = mutableListOf()
                        }
                        orderList.add(jsonArray.optString(i))
                    }
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.dLog("getModuleOriginalTypes() gtypeId=$gtypeId order=$orderList")
            return orderList
        }

        /**
         * Works like getModuleOriginalTypes but reads the user order entry that
         * updateModuleUserLessonData writes.
         */
        fun getModuleUserTypes(): MutableList<String>? {
            var orderList:MutableList<String>? = null
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            try {
                val cacheKey = getModuleCacheKey(gtypeId)
                val orderData:String? =
                    AppResourceCache.getString(cacheKey, userOrderKey)

                if (!orderData.isNullOrEmpty()) {
                    val jsonArray = JSONArray(orderData)
                    val len = jsonArray.length()
                    for (i in 0 until len) {
                        if (orderList == null) {
                            orderList = mutableListOf()
                        }
                        orderList.add(jsonArray.optString(i))
                    }
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.debug(tagName, "getModuleUserTypes() gtypeId=$gtypeId order=$orderList")
            return orderList
        }

        /**
         * Collects the dtypes of every module in the lesson object, whether or not that module
         * appears in the order array. Keys whose value is not an array are skipped, and a dtype
         * listed under several modules appears once for each. Returns an empty list rather than
         * null.
         */
        fun getAllOriginalModuleDtypes(): List<String> {
            val dtypes = mutableListOf<String>()
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            try {
                val lessonData:String? =
                    AppResourceCache.getString(getModuleCacheKey(gtypeId), lessonKey)
                if (!lessonData.isNullOrEmpty()) {
                    val lessonJson = JSONObject(lessonData)
                    lessonJson.keys().forEach { type ->
                        val dtypeJsonArray = lessonJson.optJSONArray(type)
                        if (dtypeJsonArray != null) {
                            dtypes.addAll(JsonArrayUtils.toStringList(dtypeJsonArray))
                        }
                    }
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.debug(tagName, "getAllOriginalModuleDtypes() gtypeId=$gtypeId dtypes=$dtypes")
            return dtypes
        }

        /**
         * Returns the parsed user lesson list, or an empty list when the entry is absent or
         * parsing throws.
         */
        fun getAllUserModuleDtypes(): List<String> {
            val gtypeId = WelderexAppEnvApi.gtypeId.toString()
            var dtypes:List<String>? = null
            try {
                val userLessonData:String? =
                    AppResourceCache.getString(getModuleCacheKey(gtypeId), userLessonKey)
                if (userLessonData != null) {
                    dtypes = JsonCheck.parseStringList(userLessonData)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.debug(tagName, "getAllUserModuleDtypes() gtypeId=$gtypeId dtypes=$dtypes")
            return dtypes ?: emptyList()
        }

        /**
         * Reads the item JSON cached under the dtype itself in the current gtypeId's group and
         * turns it into T with Gson; the reified T supplies the class at each call site. Returns
         * null when nothing is cached or deserialization throws, and every reader treats that null
         * as a reason to drop the dtype.
         */
        inline fun <reified T:Any> getAppModuleInfo(dtype: String):
                T? {
            try {
                val gtypeId = WelderexAppEnvApi.gtypeId.toString()
                val dtypeJson:String? =
                    AppResourceCache.getString(getModuleCacheKey(gtypeId),
                            dtype)
                WelderexLogApi.debug(tagName, "getAppModuleInfo() " +
                        "gtypeId=$gtypeId $dtype->$dtypeJson")
                if (!dtypeJson.isNullOrEmpty()) {
                    return AppResourceManager.instance.getGson().fromJson(dtypeJson, T::class.java)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            return null
        }

        /**
         * load the local home struct data
         *
         * @param list Triple(gtypeId, List<user-order>, List<user-lesson>) user-order = list of order
         * and user-lesson = list of lesson
         * */
        fun initLocalHomeStructData(list: List<Triple<String,
                List<String>, List<String>>>?) {
            // A null or empty list seeds nothing.
            if (list.isNullOrEmpty()) {
                return
            }

            // Each triple is seeded only when its gtypeId has no lesson entry yet, so data stored
            // later through the update methods is not replaced by the bundled asset. If the asset
            // has no non-empty lesson object, nothing is stored under lessonKey, and the next call
            // loads the asset again for that gtypeId.
            list.forEach { pair ->
                val gtypeId = pair.first
                val jsonData =
                    AppResourceCache.getString(getModuleCacheKey(gtypeId), lessonKey)
                if (jsonData == null) {
                    val structureJson = loadHomeStructJson(gtypeId)
                    if (structureJson != null) {

                        // 0. init price details
                        // items or purchasable_items
                        val purchasableItems = structureJson.optJSONObject("items")
                        // The asset's items object is stored one entry per dtype, and the
                        // structure readers resolve every dtype through these entries.
                        updateModuleItemsData(gtypeId, purchasableItems)

                        // 1. init lessons
                        val lessonJson = structureJson.optJSONObject(lessonKey)
                        updateModuleLessonData(gtypeId, lessonJson)

                        // 2. init-filter
                        val userOrderList = pair.second
                        val userLessonList = pair.third
                        // The user lists come from the caller's triple, not from the asset.
                        updateModuleUserLessonData(gtypeId, userOrderList, userLessonList)

                        // 3. init reading
                        val readingJson = structureJson.optJSONObject(readingKey)
                        updateModuleReadingData(gtypeId, readingJson)

                        // 4. init order
                        val orderJson = structureJson.optJSONArray(orderKey)
                        // Order is written last. Until it exists, getModuleOriginalTypes returns
                        // null and the original-structure readers return empty maps.
                        updateModuleTypesOrder(gtypeId, orderJson)

                        WelderexLogApi.nLog("initLocalHomeStructData() " +
                                "dtype=$gtypeId home struct data initialized")
                    }
                } else {
                    WelderexLogApi.nLog("initLocalHomeStructData() " +
                            "dtype=$gtypeId home struct data update-to-date")
                }
            }
        }

        /**
         * Stores the lesson object as text. A null or empty object leaves any cached lesson
         * untouched rather than clearing it.
         */
        fun updateModuleLessonData(gtypeId: String, lessonJson: JSONObject?) {
            try {
                if (lessonJson != null && lessonJson.length() > 0) {
                    WelderexLogApi.nLog("updateModuleLessonData() gtypeId=$gtypeId lesson=$lessonJson")
                    AppResourceCache.saveString(getModuleCacheKey(gtypeId),
                            lessonKey, lessonJson.toString(), null)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
        }

        /**
         * Reading data follows the same rule: nothing is written for null or empty input.
         */
        fun updateModuleReadingData(gtypeId: String, readingJson: JSONObject?) {
            try {
                if (readingJson != null && readingJson.length() > 0) {
                    WelderexLogApi.nLog("updateModuleReadingData() gtypeId=$gtypeId " +
                            "reading=$readingJson")
                    AppResourceCache.saveString(getModuleCacheKey(gtypeId),
                            readingKey, readingJson.toString(), null)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
        }

        /**
         * Caches each item under its dtype in one batch, and starts a ciku download when an item's
         * version rises. Entries that are not objects, or that have one key or none, are logged as
         * up to date and are neither compared nor saved. Example: a cached item has v="1.2" and
         * the new item has v="1.3" and a durl. When compareVersion("1.3","1.2") is positive,
         * downloadAndInstallCiku runs with that durl, and the new item then replaces the old one.
         */
        fun updateModuleItemsData(gtypeId:String, itemsJson:JSONObject?) {
            try {
                if (itemsJson == null || itemsJson.length() <= 0) return

                val list = mutableListOf<AppResourceInfo>()
                itemsJson.keys().forEach {dtype ->
                    val dtypeJson =  itemsJson.optJSONObject(dtype)
                    var oldDtypeInfo:String? = null
                    if (dtypeJson == null || dtypeJson.length() <= 1) {
                        WelderexLogApi.debug(tagName, "updateModuleItemsData() gtypeId=$gtypeId " +
                                "dtype=$dtype up-to-date dtypeJson=${dtypeJson?.toString()}")
                    } else {
                        WelderexLogApi.dLog("updateModuleItemsData() " +
                                "gtypeId=$gtypeId dtype=$dtype item=$dtypeJson")

                        // This reads this gtype's previous stored info as text before the new one is
                        // saved below.
                        oldDtypeInfo = AppResourceCache.getString(getModuleCacheKey(gtypeId), dtype)
                        // A dtype seen for the first time has no old entry, so it is stored
                        // without any download.
                        if (!oldDtypeInfo.isNullOrEmpty()) {
                            // go to update ciku
                            val oldVer:String? =
                                    if (!oldDtypeInfo.isNullOrEmpty()) {
                                        JsonCheck.parseJsonObject(oldDtypeInfo)?.optString("v")
                                    } else { null }
                            val newVer = dtypeJson.optString("v")
                            // Both versions must be non-empty. optString yields an empty string
                            // for a missing v, so an item without a version never starts a
                            // download.
                            if (!oldVer.isNullOrEmpty() && !newVer.isNullOrEmpty()) {
                                if (WelderexAppEnvApi.compareVersion(newVer, oldVer) > 0) {
                                    // need upgrade
                                    val durl = dtypeJson.optString("durl")
                                    if (durl.isNotEmpty()) {
                                        WelderexAppLexiconApi.downloadAndInstallCiku(durl)
                                    }
                                }
                            }
                        }
                        // The new item is queued whether or not a download ran.
                        list.add(AppResourceInfo(getModuleCacheKey(gtypeId), dtype,
                                null, dtypeJson.toString().toByteArray()))
                    }
                }
                // A single batch save writes all queued items. An exception before this point
                // stores none of them.
                AppResourceCache.saveResourceInfos(list)
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
        }

        /**
         * Stores the module type order. A null or empty array leaves the cached order as it was.
         */
        fun updateModuleTypesOrder(gtypeId: String, orderJson: JSONArray?) {
            try {
                if (orderJson != null && orderJson.length() > 0) {
                    WelderexLogApi.nLog("updateModuleTypesOrder() gtypeId=$gtypeId " +
                            "order=$orderJson")
                    AppResourceCache.saveString(getModuleCacheKey(gtypeId),
                            orderKey, orderJson.toString(), null)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
        }

        /**
         * Serializes both user lists with Gson. A null or empty user order leaves the cached one
         * untouched. The user lesson entry, however, is written on every call, with a null value
         * when its list is null or empty.
         */
        fun updateModuleUserLessonData(gtypeId: String, userOrderList: List<String>?,
                                       userLessonList: List<String>?) {
            try {
                var str1 : String? = null
                if (!userOrderList.isNullOrEmpty()) {
                    str1 = AppResourceManager.instance.getGson().toJson(userOrderList)

                    AppResourceCache.saveString(getModuleCacheKey(gtypeId),
                        userOrderKey, str1, null)
                    WelderexLogApi.nLog("updateModuleUserLessonData() gtypeId=$gtypeId " +
                            "userOrderData=$str1")
                }

                var str2 : String? = null
                if (!userLessonList.isNullOrEmpty()) {
                    str2 = AppResourceManager.instance.getGson().toJson(userLessonList)
                }

                AppResourceCache.saveString(getModuleCacheKey(gtypeId),
                    userLessonKey, str2, null)
                WelderexLogApi.nLog("updateModuleUserLessonData() gtypeId=$gtypeId " +
                        "userLessonData=$str2")
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
        }

        /**
         * Group key for a gtypeId's structure; gtypeId "7" gives "module_7".
         */
        fun getModuleCacheKey(gtypeId: String) = "${moduleKey}_$gtypeId"

        /**
         * Reads the structure bundled with the app, trying json/home_structure_<gtypeId>.json
         * first and then json/home_structure.json. Returns null when neither has text or the text
         * is not a JSON object.
         */
        private fun loadHomeStructJson(gtypeId: String): JSONObject? {
            var jsonObject: JSONObject? = null
            try {
                var jsonFile = "json/home_structure_$gtypeId.json"
                var text:String? = WelderexAppFileApi.getAssetFileText(jsonFile)
                if (text.isNullOrEmpty()) {
                    jsonFile = "json/home_structure.json"
                    text = WelderexAppFileApi.getAssetFileText(jsonFile)
                }
                if (text.isNullOrEmpty()) {
                    WelderexLogApi.eLog("getAssetsHomeStructureJson() " +
                            "json file=$jsonFile structureJson is null")
                } else {
                    jsonObject = JSONObject(text)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            return jsonObject
        }

        /**
         * Resolves the grant for a dtype and returns that grant's price entry as T, using the same
         * lookup as getAppModulesPriceInfoByGrant. A null or empty grant, missing price data and
         * parse failures all give null.
         */
        inline fun <reified T:Any> getAppModulesPriceInfoByDtype(dtype: String):
                T? {
            val grant = WelderexAppEnvApi.getGrantByDtype(dtype)
            if (grant.isNullOrEmpty()) {
                WelderexLogApi.eLog("getAppModulesPriceInfoByDtype() dtype=$dtype->grant isNullOrEmpty")
                return null
            }
            WelderexLogApi.nLog("getAppModulesPriceInfoByDtype() dtype=$dtype->grant=$grant")
            try {
                // Loads the price document only while either field is null. It reads the cached
                // price_detail text first, and the bundled json/price_detail.json when that text
                // is empty. If both are empty, the fields stay null and the load is tried again on
                // each call.
                if (priceDetailJson == null || purchasableItems == null) {
                    var priceDetailsJsonStr:String? =
                        AppResourceCache.getString(getPriceCacheKey(), priceDetailKey)

                    if (priceDetailsJsonStr.isNullOrEmpty()) {
                        // still load local
                        priceDetailsJsonStr = WelderexAppFileApi.getAssetFileText("json/price_detail.json")
                    }
                    priceDetailJson = if (priceDetailsJsonStr.isNullOrEmpty()) null else JSONObject(priceDetailsJsonStr)
                    purchasableItems = priceDetailJson?.optJSONObject("purchasable_items")
                }
                // optString on a nested object returns its JSON text, which Gson turns into T. A
                // missing grant yields an empty string, and the method falls through to null.
                val modulePriceData:String? = purchasableItems?.optString(grant)
                if (!modulePriceData.isNullOrEmpty()) {
                    WelderexLogApi.dLog("getAppModulesPriceInfoByGrant() grant=$grant modulePriceData=$modulePriceData")
                    return AppResourceManager.instance.getGson().fromJson(modulePriceData, T::class.java)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.eLog("getAppModulesPriceInfoByGrant() grant=$grant priceData is null")
            return null
        }

        /**
         * Looks up a price entry by grant in purchasable_items. It shares the two in-memory fields
         * with getAppModulesPriceInfoByDtype and loads them in the same order.
         */
        inline fun <reified T:Any> getAppModulesPriceInfoByGrant(grant: String):
                T? {
            try {
                if (priceDetailJson == null || purchasableItems == null) {
                    var priceDetailsJsonStr:String? =
                        AppResourceCache.getString(getPriceCacheKey(), priceDetailKey)

                    if (priceDetailsJsonStr.isNullOrEmpty()) {
                        // still load local
                        priceDetailsJsonStr = WelderexAppFileApi.getAssetFileText("json/price_detail.json")
                    }
                    priceDetailJson = if (priceDetailsJsonStr.isNullOrEmpty()) null else JSONObject(priceDetailsJsonStr)
                    purchasableItems = priceDetailJson?.optJSONObject("purchasable_items")
                }
                val modulePriceData:String? = purchasableItems?.optString(grant)
                if (!modulePriceData.isNullOrEmpty()) {
                    WelderexLogApi.dLog("getAppModulesPriceInfoByGrant() grant=$grant modulePriceData=$modulePriceData")
                    return AppResourceManager.instance.getGson().fromJson(modulePriceData, T::class.java)
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
            WelderexLogApi.eLog("getAppModulesPriceInfoByGrant() grant=$grant priceData is null")
            return null
        }

        /**
         * In-memory copy of the purchasable_items object, filled from priceDetailJson by the
         * inline price readers. It is public so that those readers can assign it.
         * updateAppModulesPriceInfo resets both fields to null.
         */
        var purchasableItems:JSONObject? = null
        var priceDetailJson:JSONObject? = null

        /**
         * Stores a new price document, passing its md5 to AppResourceCache, but only when it has a
         * non-empty purchasable_items object. Otherwise the cached document and the in-memory
         * copies are kept.
         */
        fun updateAppModulesPriceInfo(priceDetailsDataJson: JSONObject?) {
            try {
                if (priceDetailsDataJson == null || priceDetailsDataJson.length() <= 0) return
                val md5 = priceDetailsDataJson.optString("md5")

                val purchasableItemsDataO = priceDetailsDataJson.optJSONObject("purchasable_items")
                if (!JsonArrayUtils.isEmptyObject(purchasableItemsDataO)) {
                    // Clearing the in-memory copies makes the next lookup read the new text from
                    // AppResourceCache.
                    priceDetailJson = null
                    purchasableItems = null
                    AppResourceCache.saveString(getPriceCacheKey(),
                        priceDetailKey, priceDetailsDataJson.toString(), md5)
                    WelderexLogApi.nLog("updateAppModulesPriceInfo() priceDetailsDataJson md5=$md5")
                }
            } catch (e: Throwable) {
                WelderexLogApi.exception(tagName, e)
            }
        }

        /**
         * Price group key, built from atypeId rather than gtypeId, so all gtypeIds under one
         * atypeId share one price document.
         */
        fun getPriceCacheKey() = "${priceKey}_${WelderexAppEnvApi.atypeId}"


    }
}
