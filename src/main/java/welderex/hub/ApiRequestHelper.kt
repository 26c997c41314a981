/*
 * Reads price page data and the files it refers to, limits how often each API may be called, and
 * merges the server's sync data into local stores. PricePageFetcher builds the price page request
 * body, and PriceResourceLoader downloads the listed resources into AppResourceCache in parallel,
 * then waits for all of them. Callers are expected to call onApiCallLimitedCheck before a call and
 * onApiCallSuccess after it succeeds. Both methods share one map, guarded by the companion's lock.
 * syncAppData runs only for a logged-in user and only on a state of 1.
 */
package welderex.hub

import android.os.SystemClock
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.framework.repo.network.pojo.AppPricePageBean
import com.welderex.framework.repo.network.pojo.AppSyncDataBean
import com.welderex.log.api.WelderexLogApi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import org.json.JSONObject

class ApiRequestHelper {
    companion object {

        /**
         * Sends, under [key] in cdata, one md5 per name: the cached resource's md5 if there is
         * one, or else the purchases dictionary's value. For example, names ["a"] with key "res"
         * and nothing found gives {"res":{"a":""}}.
         */
        class PricePageFetcher(private val names: List<String>, private val key: String) {
            suspend fun fetch(): AppPricePageBean {
                return WelderexAppRequestApi.jsonBeanRequest<AppPricePageBean>("pay.", "price_page.php?") { cdata ->
                    val dictJson = JSONObject()
                    for (name in names) {
                        val rlengineResourceInfo = AppResourceCache.getResourceInfo(name, name)
                        val md5Value = if (rlengineResourceInfo == null) {
                            // Not cached locally: fall back to the md5 kept in the purchases dictionary
                            WelderexAppLexiconApi.getADict("${WelderexAppEnvApi.atypeName}.purchases")?.searchByKeyForBuffer2(name + "_md5")?.let { md5Json -> String(md5Json) }
                        } else {
                            rlengineResourceInfo.resValueMd5
                        }
                        // A null md5 and an empty md5 both become "", so every name is always
                        // present in the object.
                        dictJson.put(name, md5Value.isNullOrEmpty().let { isNullOrEmpty -> if (isNullOrEmpty) "" else md5Value })
                    }
                    cdata.put(key, dictJson)
                }
            }
        }

        /**
         * The list is read from the reference when load runs, not when the loader is built; a null
         * element or an empty list returns without launching anything.
         */
        class PriceResourceLoader(private val urls: Ref.ObjectRef<List<String>>) {
            suspend fun load(scope: CoroutineScope) {
                urls.element?.let { urls ->
                    if(urls.isNotEmpty()) {
                        val jobs = mutableListOf<Job>()
                        for (url in urls) {
                            WelderexLogApi.debug(getLogTag(), "getPricePageResource() url=$url")
                            try {
                                // Entries have the form name####url. An entry that splits into any
                                // other number of parts, whether it has no separator or two, is
                                // skipped without a log.
                                url.split("####").let { ss ->
                                    if(ss.size == 2) {
                                        val name = ss[0]
                                        val url = ss[1]
                                        // Each entry gets its own coroutine in scope. A resource
                                        // already cached under name and url is not downloaded
                                        // again.
                                        jobs.add(scope.launch {
                                            if (AppResourceCache.getBytes2(name, url) == null) {
                                                val downloadBody = WelderexAppRequestApi.downloadFileRequest(url)
                                                if (downloadBody == null) {
                                                    WelderexLogApi.error(getLogTag(), "getPricePageResource() url=$url download failed")
                                                } else {
                                                    WelderexLogApi.debug(getLogTag(), "getPricePageResource() url=$url download success")
                                                    AppResourceCache.saveBytes(name, url, downloadBody, null)
                                                }
                                            }
                                        })
                                    }
                                }
                            } catch (e: Throwable) {
                                // The try covers only the splitting and launching; a failure
                                // inside a launched job does not reach this handler.
                                WelderexLogApi.exception(getLogTag(), e)
                            }
                        }
                        // Suspends until every download has ended, so when load returns, each
                        // successful download is already saved in the cache.
                        jobs.joinAll()
                    }
                }
            }
        }

        val tag by lazy(ClassSimpleNameProvider)

        fun getLogTag(): String? = tag

        // Each api (a url without its query) may succeed API_CALL_MAX times within
        // API_CALL_WINDOW_MS; further calls are refused until its oldest success leaves the window.
        private const val API_CALL_WINDOW_MS = 60_000L
        private const val API_CALL_MAX = 30
        /**
         * Keyed by the url before '?', with success times from elapsedRealtime kept oldest first,
         * so the first entry is the one that leaves the window next.
         */
        private val apiCallTimes = HashMap<String, ArrayDeque<Long>>()

        /** Whether a call to [url] may be made now. */
        @Synchronized
        fun onApiCallLimitedCheck(url: String): Boolean {
            // An API with no recorded success is allowed at once.
            val times = apiCallTimes[url.substringBefore('?')] ?: return true
            val now = SystemClock.elapsedRealtime()
            // Old times are dropped only here, not in onApiCallSuccess. For example, with 30
            // stored times and the oldest 60,000 ms old, it is removed and 29 < 30 allows the
            // call.
            while (times.isNotEmpty() && now - times.first() >= API_CALL_WINDOW_MS) {
                times.removeFirst()
            }
            return times.size < API_CALL_MAX
        }

        /** Counts a successful call to [url] against its api's limit. */
        @Synchronized
        fun onApiCallSuccess(url: String) {
            // elapsedRealtime counts from boot, including sleep, so changes to the wall clock do
            // not move the window.
            apiCallTimes.getOrPut(url.substringBefore('?')) { ArrayDeque() }.addLast(SystemClock.elapsedRealtime())
        }
    

        @get:JvmName("tagValue")
        val TAG: String?
            get() = tag

        @get:JvmName("logTagValue")
        val logTag: String?
            get() = tag

        /**
         * The app's data sync for the logged-in user: sends the learning durations and records
         * (mixsync) and merges the server's data that comes back under the same keys.
         */
        fun syncAppData() {
            val uid = WelderexAppAccountApi.getCurrentLoginUserUid()
            // A uid of "0" means no user is logged in, so nothing is sent.
            if (uid == "0") return
            val bean = WelderexAppRequestApi.jsonBeanRequest<AppSyncDataBean>("datacenter.", "sync.php?", LearningSyncCdataWriter)
            // Any state other than 1 merges nothing.
            if (bean.state != 1) return
            val trainingKey = SyncKeyHelper.hashKey("training")
            // Values that are not maps are skipped. The entry under the hashed "training" key goes
            // to the learning records, and every other key goes to the account store.
            bean.sdata?.forEach { (key, value) ->
                val sdata = JSONObject(value as? Map<*, *> ?: return@forEach)
                if (key == trainingKey) {
                    LearningRecordManager.applySyncData(uid, sdata, key)
                } else {
                    AccountDataStore.writeUserData(sdata, key)
                }
            }
        }
    }
}
