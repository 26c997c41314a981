/*
 * Installs one downloaded lexicon package: it takes the package name from the URL, releases and
 * then decompresses that lexicon, and finds which entry of json describes it. It reports the
 * matched key, name and result to the optional callback. The decompress result is also the return
 * value.
 */
package welderex.hub

import com.welderex.framework.api.WelderexAppLexiconApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONObject

internal class LexiconInstallAction(
    private val json: JSONObject,
    private val callback: ((String?, String, Boolean) -> Unit)?
) : (String) -> Boolean {
    override fun invoke(url: String): Boolean {
        val packageName = JsonCheck.fileNameOf(url)
        // Removes every .adgz occurrence, so abc.adgz becomes abc.
        val ciku = packageName.replace(".adgz", "")
        WelderexLogApi.nLog(
            "combineUpdate() installAction url=" +
                url +
                " packageName=" +
                packageName
        )
        WelderexAppLexiconApi.releaseADict(ciku)
        val result = WelderexAppLexiconApi.decompressLexicon(
            false,
            null,
            ciku,
            true,
            true
        )
        var matchedKey: String? = null
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val item = json.optJSONObject(key)
            // The first key in iteration order whose object id plus .adgz equals the package name
            // wins; a non-object value gives null.adgz, and with no match matchedKey stays null.
            if (packageName == "${item?.optString("id")}.adgz") {
                matchedKey = key
                break
            }
        }
        WelderexLogApi.nLog(
            "combineUpdate() install cikuDtype=" +
                matchedKey +
                " ciku=" +
                ciku +
                " result=" +
                result
        )
        callback?.invoke(matchedKey, ciku, result)
        return result
    }
}
