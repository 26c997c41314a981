package welderex.hub

import okio.ByteString
import okhttp3.Request as HttpRequest
import okhttp3.WebSocketListener as WebSocketEventListener

/**
 * [WebSocket]
 */
interface WebSocket {

    /**
     * The request this web socket was created with.
     */
    val request : HttpRequest

    /**
     * Number of bytes queued for sending.
     */
    val queueSize : Long

    /**
     * Sends [text]; returns whether it was enqueued.
     */
    fun sendText(text : String) : Boolean

    /**
     * Sends [bytes]; returns whether they were enqueued.
     */
    fun sendBytes(bytes : ByteString) : Boolean

    /**
     * Closes with [code] and [reason]; returns whether the close was enqueued.
     */
    fun close(code : Int, reason : String?) : Boolean

    /**
     * Cancels this web socket.
     */
    fun cancel()

    /**
     * [Factory]
     */
    interface Factory {

        /**
         * 创建一个WebSocket
         */
        fun newWebSocket(request : HttpRequest, listener : WebSocketEventListener) : WebSocket

    }
}
