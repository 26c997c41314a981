/*
 * Accepts a JSONObject result and ignores it, so invoking it has no effect.
 */
package welderex.hub

import org.json.JSONObject

internal object EmptyJsonConsumer {
    operator fun invoke(it: JSONObject) {
        // 不处理返回结果
    }
}
