/*
 * Writes the H5 resources of a price page response to AppResourceCache, grouped by each map key.
 * Both notice_page_feedback and page_feedback go through the same steps and differ only in the
 * HTML file name. The key/key entry holds the serialized resource info, which collectResourceList
 * later reads back.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppJsonApi
import com.welderex.framework.repo.network.pojo.AppPricePageBean
import com.welderex.framework.repo.network.pojo.AppPricePageBean.AppPageResourceInfo
import com.welderex.log.api.WelderexLogApi

/**
 * 将 AppPricePageBean 中所有有效资源写入本地缓存
 */
internal suspend fun AppPricePageBean.writePricePageCache() {
    // Only a state of 1 is cached, and any other value writes nothing.
    if (this.state != 1) return
    // 缓存 notice_page_feedback 中的 H5 资源
    if (!this.notice_page_feedback.isNullOrEmpty()) {
        // Entries with a null value or empty html are skipped entirely, so none of their names are
        // written.
        for (key in this.notice_page_feedback!!.keys) {
            if (this.notice_page_feedback!![key] != null
                && !this.notice_page_feedback!![key]!!.html.isNullOrEmpty()
            ) {
                // If serialization fails, the error is logged and jsonStr stays null. That null is
                // still passed to saveString together with the md5.
                val jsonStr: String? =
                    runCatching { WelderexAppJsonApi.moshi.adapter(AppPageResourceInfo::class.java).nullSafe().toJson(this.notice_page_feedback!![key]) }
                            .onFailure { WelderexLogApi.exception("WelderexAppJsonApi",it) }
                        .getOrNull()
                // The key serves as both the cache group and the entry name of the full serialized
                // info, and the entry carries the md5.
                AppResourceCache.saveString(key, key, jsonStr, this.notice_page_feedback!![key]!!.md5)
                AppResourceCache.saveString(key, "ad_detail.html", this.notice_page_feedback!![key]?.html, null)
                // url_prefix and rules are written only when non-empty, and nothing is written
                // under those names otherwise.
                if (!this.notice_page_feedback!![key]?.url_prefix.isNullOrEmpty()) {
                    AppResourceCache.saveString(key, "url_prefix", this.notice_page_feedback!![key]?.url_prefix, null)
                }
                if (!this.notice_page_feedback!![key]?.rules.isNullOrEmpty()) {
                    AppResourceCache.saveString(key, "rules", this.notice_page_feedback!![key]?.rules, null)
                }
            }
        }
    }
    // 缓存 page_feedback 中的 H5 资源
    if (!this.page_feedback.isNullOrEmpty()) {
        // This is the same sequence as above, except the HTML is stored as index.html instead of
        // ad_detail.html.
        for (key in this.page_feedback!!.keys) {
            if (this.page_feedback!![key] != null
                && !this.page_feedback!![key]!!.html.isNullOrEmpty()
            ) {
                val jsonStr: String? =
                    runCatching { WelderexAppJsonApi.moshi.adapter(AppPageResourceInfo::class.java).nullSafe().toJson(this.page_feedback!![key]) }
                            .onFailure { WelderexLogApi.exception("WelderexAppJsonApi", it) }
                        .getOrNull()
                AppResourceCache.saveString(key, key, jsonStr, this.page_feedback!![key]!!.md5)
                AppResourceCache.saveString(key, "index.html", this.page_feedback!![key]?.html, null)
                if (!this.page_feedback!![key]?.url_prefix.isNullOrEmpty()) {
                    AppResourceCache.saveString(key, "url_prefix", this.page_feedback!![key]?.url_prefix, null)
                }
                if (!this.page_feedback!![key]?.rules.isNullOrEmpty()) {
                    AppResourceCache.saveString(key, "rules", this.page_feedback!![key]?.rules, null)
                }
            }
        }
    }
}
