/*
 * Reads back the page resource info cached under each key and appends its others and images
 * entries, prefixed with the key, to a shared output list. It pairs with writePricePageCache,
 * which stores that info under the key/key entry.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.repo.network.pojo.AppPricePageBean.AppPageResourceInfo
import com.welderex.log.api.WelderexLogApi
import kotlin.jvm.internal.Ref

/**
 * 收集已缓存页面资源中的 others 与 images 列表，条目格式为 "key####资源"
 */
internal suspend fun List<String>.collectResourceList(target: Ref.ObjectRef<MutableList<String>?>) {
    // Each string is a cache key, and a failure on one key does not stop the rest.
    this.forEach { s ->
        @Suppress("TooGenericExceptionCaught")
        try {
            val jsonStr: String? = AppResourceCache.getString(s, s)
            if (!jsonStr.isNullOrEmpty()) {
                // Unparseable JSON is logged and yields null, so that key contributes nothing.
                val vipPage: AppPageResourceInfo? =
                    runCatching {
                        WelderexAppJsonApi.moshi.adapter(AppPageResourceInfo::class.java).nullSafe()
                            .fromJson(jsonStr)
                    }.onFailure { WelderexLogApi.exception("WelderexAppJsonApi",it, "fromJson() jsonStr=${jsonStr} type=${AppPageResourceInfo::class.java}") }
                        .getOrNull()
                if (vipPage != null) {
                    if (!vipPage.others.isNullOrEmpty()) {
                        for (e in vipPage.others!!.iterator()) {
                            // The list is created lazily, so target.element stays null when no key
                            // contributes anything. For example, key "p1" with others ["a.js"] and
                            // images ["b.png"] adds "p1####a.js" and then "p1####b.png", with
                            // others always coming before images.
                            if (target.element == null) target.element = ArrayList()
                            target.element!!.add(s + "####" + e)
                        }
                    }
                    if (!vipPage.images.isNullOrEmpty()) {
                        for (img in vipPage.images!!) {
                            if (target.element == null) target.element = ArrayList()
                            target.element!!.add(s + "####" + img)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any throwable, including one from the cache read, is logged and the loop moves on to
            // the next key.
            WelderexLogApi.exception(ApiRequestHelper.TAG,e)
        }
    }
}
