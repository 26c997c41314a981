/*
 * Adds the md5 of the cached price_detail resource stored under the price cache key. If there is
 * no cached info or the md5 is empty, nothing is added.
 */
package welderex.hub

import org.json.JSONObject

private object PriceDetailMd5CdataWriter : Function1<JSONObject, Unit> {
    override operator fun invoke(cdata: JSONObject) {
        val md5 =
            CacheStore.instance.getResourceInfo(HomeStructStore.getPriceCacheKey(), "price_detail")?.resValueMd5
        if (!md5.isNullOrEmpty()) {
            cdata.put("md5", md5)
        }
    }
}
