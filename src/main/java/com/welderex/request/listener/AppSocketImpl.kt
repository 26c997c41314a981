package com.welderex.request.listener

import com.welderex.request.pojo.WebSocketResult.RequestError
import com.welderex.request.pojo.WebSocketResult.RequestSuccess

/**
 * A socket to the app's servers: binary messages, requests that get an answer, connecting and
 * disconnecting.
 */
interface AppSocketImpl {
    fun sendMessage(data: ByteArray)

    fun request(data: ByteArray, callback: (RequestSuccess<ByteArray>?, RequestError?) -> Unit)

    fun startConnecting(isReconnectionMode: Boolean)

    fun disconnect(code: Int, reason: String?)

    fun isConnectingEnable(): Boolean
}
