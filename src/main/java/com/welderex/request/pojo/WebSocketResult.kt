package com.welderex.request.pojo

/**
 * What a socket request ends with.
 */
class WebSocketResult {
    /** The answer's data. */
    class RequestSuccess<T>(val data: T?)

    /** The failure's code, and its data if any. */
    class RequestError(val code: Int, val data: Any?)
}
