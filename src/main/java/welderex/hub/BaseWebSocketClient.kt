/*
 * Keeps one OkHttp WebSocket open for a subclass, which supplies the address, check key, message
 * codec and event handlers. startConnecting picks or fetches an address and opens the socket. The
 * listener callbacks then set the connected and isConnecting flags, and onFailure may schedule a
 * reconnect on a daemon timer with growing delays. Outgoing bytes go through encodeMessage;
 * request also stores a callback under the encoded msgId and posts a 15-second timeout to a
 * handler thread. Incoming binary frames are decoded into command events and non-command fields,
 * and an "hwr" field completes the callback whose msgId matches.
 */
package welderex.hub

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.annotation.WorkerThread
import com.welderex.log.api.WelderexLogApi
import com.welderex.request.api.WelderexRequestClient
import com.welderex.request.listener.AppSocketImpl
import com.welderex.request.pojo.WebSocketResult.RequestError
import com.welderex.request.pojo.WebSocketResult.RequestSuccess
import com.welderex.tools.AppSocketMessageInfo
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import okhttp3.OkHttpClient as HttpClientFactory
import okhttp3.Request
import okhttp3.Response as HttpResponse
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.internal.ws.RealWebSocket as WebSocketImpl
import okio.ByteString
import okio.ByteString.Companion.toByteString

abstract class BaseWebSocketClient : WebSocketListener(), AppSocketImpl {

    /**重试总数量*/
    private var retryCount = 5

    /**重试间隔时间*/
    private var retryInterval = 0L

    /**重试计时器*/
    private var retryTimer: Timer? = null

    /**tag*/
    private val tag: String by lazy { BaseWebSocketClient::class.java.simpleName }

    /**是否正在连接websocket*/
    private var isConnecting = false

    /**消息回调缓存*/
    private val callbacks: MutableMap<String, (RequestSuccess<ByteArray>?, RequestError?) -> Unit> by lazy {
        // Single calls on this map are locked by the wrapper, but looping over its values is not,
        // so disconnect takes the map's own lock around its copy and clear.
        Collections.synchronizedMap(HashMap())
    }

    /**httpClient的提供*/
    private val httpClientProvider: HttpClientFactory by lazy { WelderexRequestClient.appOkHttpClient }

    /**handler线程*/
    private val handlerThread: HandlerThread by lazy { HandlerThread(tag) }

    /**超时handler*/
    private val timeoutHandler by lazy { TimeoutHandler(this, handlerThread.looper) }

    /**websocket*/
    private var webSocket: WebSocketImpl? = null

    /**是否已经连接*/
    private var connected = false

    /**消息发送超时时间:毫秒*/
    private val requestTimeout: Long = 15000L

    /**超时消息的msg.what*/
    private val timeoutMessageWhat = 101

    /**换行符*/
    private val newlineKey = "\n"

    /**ping*/
    private val pingKey = "2"

    /**
     * 文本类型的消息，客户端不处理
     */
    open override fun onMessage(webSocket: WebSocket, text: String) {
        // Text frames are only logged; commands and replies arrive as binary frames and go to the
        // ByteString overload below.
        WelderexLogApi.nLog(tag + "->startConnecting()->onMessage() clear text=" + text + " client no event handle")
    }

    /**
     * 连接成功回调
     */
    open override fun onOpen(webSocket: WebSocket, response: HttpResponse) {
        WelderexLogApi.nLog(tag + "->startConnecting()->onOpen()" + " isConnecting=false")
        // Setting connected makes later startConnecting calls return early, and refilling the
        // retry budget gives the next drop five attempts again, starting at the one-second delay.
        connected = true
        isConnecting = false
        resetRetryCount2()
    }

    /**
     * message 是二进制字节数据，在这里判断返回的数据是相应哪个命令
     */
    open override fun onMessage(webSocket: WebSocket, cmdByteString: ByteString) {
        WelderexLogApi.nLog(tag + "->startConnecting()->onMessage() cmdByteString=" + cmdByteString)
        // Runs on the socket's listener thread, so the subclass handlers called during parsing run
        // there too.
        parseWebSocketMessage(cmdByteString)
    }

    /**
     * 连接正在关闭回调
     */
    open override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        WelderexLogApi.nLog(tag + "->startConnecting()->onClosing() code=" + code + " reason=" + reason)
    }

    /**
     * 连接已关闭回调
     */
    open override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        WelderexLogApi.nLog(tag + "->startConnecting()->onClosed()" +
                " code=" + code + " reason=" + reason + " isConnecting=false")
        // Clearing connected lets the next startConnecting open a new socket; a normal close does
        // not schedule a retry by itself.
        connected = false
        isConnecting = false
    }

    /**
     * 连接失败回调，根据响应码决定是否重连
     *
     * @param t             失败原因
     * @param response(nullable) 服务器响应
     */
    open override fun onFailure(webSocket: WebSocket, t: Throwable, response: HttpResponse?) {
        // Both flags are cleared before any retry is scheduled, so the retry's
        // startConnecting(true) is not turned away by the isConnecting or connected checks.
        connected = false
        isConnecting = false
        WelderexLogApi.nLog(
            tag + "->startConnecting()->onFailure()" + " error=" + t.message +
                    " response.code=${response?.code} response.message=${response?.message}" +
                    " isConnecting=$isConnecting"
        )
        // With no response the code is null and, like 1000, ends retrying without touching the
        // remaining budget.
        val responseCode: Int? = response?.code
        when (responseCode) {
            //无响应码或1000时不重连
            null, 1000 -> {

            }
            //401: 清空ws地址后重连
            401 -> {
                // An empty uri makes startConnecting call fetchWebSocketUri for a new address on
                // the next attempt. The reconnect uses the remaining retry budget, which onOpen
                // refills.
                saveWebSocketUri("")
                scheduleRetry()
            }

            // 403 and 404 also stop retrying; the retry count is left as it is.
            403, 404 -> {

            }

            else -> {
                //其他响应码安排重连
                scheduleRetry()
            }
        }
    }

    /**处理请求结果消息*/
    private fun parseWebSocketMessage(string: ByteString?) {
        WelderexLogApi.error(tag, "parserWebSocketMessage() cmdData=" + string)
        if (string == null) {
            return
        }
        // A frame the codec cannot decode is dropped, so a callback waiting for it is completed
        // only by its timeout.
        val data = decodeMessage(string.toByteArray()) ?: run {
            WelderexLogApi.eLog(tag + "->parserWebSocketMessage()" + " failed decodeCmdData=null")
            return
        }
        WelderexLogApi.error(tag, "parserWebSocketMessage() data=" + data)

        //UI请求事件处理
        val cmdHashMap: HashMap<String, String?> = HashMap()
        data.cmdMsgList?.let {
            for (cmdStr in it) {
                WelderexLogApi.debug(tag, "parserWebSocketMessage() cmd event=" + cmdStr)
                // Splits on every '=': "a=b" gives [a, b], while "a", "a=" with more text after a
                // second '=', or "a=b=c" give another size and are logged and skipped.
                val split: List<String> = cmdStr.split("=")
                if (split.size == 2) {
                    val key: String = split[0]
                    val value: String = split[1]
                    // A newline key closes a group: the keys gathered so far are dispatched as one
                    // event and the map is reused for the next group. Entries after the last
                    // newline key stay in the map and only show up in the log below.
                    if (newlineKey == key) {
                        WelderexLogApi.nLog(tag + "->onEvent() event keys=" + cmdHashMap.keys)
                        if (cmdHashMap.isNotEmpty()) {
                            dispatchCmdEvents(cmdHashMap)
                            cmdHashMap.clear()
                        }
                    } else {
                        // The heartbeat value goes to handleHeartbeat and is also kept in the map,
                        // so it is dispatched with its group.
                        if (pingKey == key) {
                            //处理心跳事件
                            handleHeartbeat(value)
                        }
                        // A repeated key inside one group keeps the later value.
                        cmdHashMap[key] = value
                    }
                } else {
                    WelderexLogApi.eLog(tag + "->parserWebSocketMessage() error cmdStr=" + cmdStr)
                }
            }
        }

        val messageId = data.msgId
        WelderexLogApi.nLog(
            tag + "->parserWebSocketMessage()"
                    + " messageId=" + messageId + " \ncmd message keys=" + cmdHashMap.keys
                    + " \nnon cmd keys=" + data.nonCmdMsgHashMap?.keys
        )
        data.nonCmdMsgHashMap?.let { nonCmdMsgHashMap ->
            //http返回Json数据，转换明文
            val keys: Set<String?> = nonCmdMsgHashMap.keys
            for (key in keys) {
                WelderexLogApi.debug(tag, "parserWebSocketMessage() non cmd key=" + key)
                when (key) {
                    "hwr" -> {
                        //判断是否有回调
                        if (callbacks.containsKey(messageId)) {
                            // A null hwr value still completes the callback, as a RequestSuccess
                            // holding null.
                            val result: ByteArray? = nonCmdMsgHashMap[key] as ByteArray?
                            val callback = callbacks[messageId]
                            callback?.invoke(RequestSuccess(result), null)
                            // With the entry removed, the pending timeout for this id later finds
                            // nothing and does nothing.
                            callbacks.remove(messageId)
                        }
                    }

                    "req", "fmt", "mid", "mime", "scheme" -> {

                    }

                    "status" -> {
                        // A null status is skipped and the loop moves on to the next key.
                        if (nonCmdMsgHashMap[key] == null) {
                            continue
                        }
                        //[CONNECT:连接, CLOSED: 连接已经断开, PUSH:推送, QUIT: 客户端主动关闭, OK, ERROR]
                        when (String(nonCmdMsgHashMap[key] as ByteArray)) {
                            "CONNECT" -> {

                            }

                            "CLOSED" -> {
                                // A CLOSED status refills the retry budget and cancels a reconnect
                                // that has not fired yet; the other statuses are accepted without
                                // action.
                                resetRetryCount2()
                            }

                            "PUSH" -> {

                            }

                            "QUIT" -> {

                            }

                            "OK" -> {

                            }

                            "ERROR" -> {

                            }
                        }
                    }

                    "err" -> {
                        if (nonCmdMsgHashMap[key] != null) {
                            val errMsg: String = String(nonCmdMsgHashMap[key] as ByteArray)
                            when (errMsg) {
                                //无效请求格式
                                "req_format" -> {

                                }

                                "connect(-1)" -> {

                                }
                                //未知请求格式
                                "unkown_format" -> {

                                }
                                //请求错误
                                "403" -> {

                                }
                                //未找到资源
                                "404" -> {

                                }
                                "500" -> {

                                }
                                "502" -> {

                                }
                            }
                        }
                        // The error text is logged whether or not it matched a case; a null value
                        // logs as an empty string.
                        WelderexLogApi.eLog(
                            tag + "->parserWebSocketMessage() err=" +
                                    String(nonCmdMsgHashMap[key] as ByteArray? ?: byteArrayOf())
                        )
                    }
                }
            }
        }
    }

    /**重置重试次数和重试间隔时间*/
    @Synchronized
    private fun resetRetryCount2() {
        // Synchronized with scheduleRetry so the count and interval never change halfway through a
        // schedule. Cancelling the timer drops its queued reconnect.
        WelderexLogApi.nLog("$tag->resetRetryCount()")
        retryCount = 5
        retryInterval = 0L
        retryTimer?.cancel()
    }

    /**创建WebSocket*/
    private fun createWebSocket2() {
        // The address is read again here, so a fetched address is used only because
        // startConnecting saved it first.
        val webSocketUri = getWebSocketUri2()
        val ck = getCheckKey()
        WelderexLogApi.nLog(
            tag + "->startConnecting()"
                    + " webSocketUri=$webSocketUri" + " ck=$ck"
                    + " time=" + System.currentTimeMillis()
        )
        // If either part is missing no socket is opened and isConnecting is cleared so a later
        // startConnecting can try; no retry is scheduled from here.
        if (webSocketUri.isNullOrEmpty() || ck.isNullOrEmpty()) {
            isConnecting = false
            WelderexLogApi.eLog(
                (tag + "->startConnecting()"
                        + " failed webSocketUri=" + webSocketUri
                        + " ck is null isConnecting=$isConnecting")
            )
            return
        }
        // The check key is appended with no separator: address "A" and key "K" give the URL "AK",
        // so any separator must already be in one of them.
        val request = Request.Builder().url(webSocketUri + ck).build()
        // newWebSocket returns at once and reports the outcome through onOpen or onFailure on this
        // listener. If it returns another WebSocket type the cast gives null, and sendMessage and
        // request then log that the socket is null.
        webSocket = (httpClientProvider.newWebSocket(request, this) as? WebSocketImpl)
    }

    /**消息发送超时处理*/
    class TimeoutHandler(private val client: BaseWebSocketClient, looper: Looper) : Handler(looper) {

        /**
         * Runs on handlerThread's looper. The message object is the msgId; if a reply already
         * removed the callback nothing happens, otherwise the callback gets a RequestError with
         * the subclass error code and is removed.
         */
        override fun handleMessage(msg: Message) {
            if (msg.what == client.timeoutMessageWhat) {
                val messageId = msg.obj as? String
                if (!messageId.isNullOrEmpty() && client.callbacks.containsKey(messageId)) {
                    (client.callbacks[messageId])?.invoke(null, RequestError(client.getErrorCode(), null))
                    client.callbacks.remove(messageId)
                }
            }
        }

    }


    /**安排重连websocket*/
    @Synchronized
    private fun scheduleRetry() {
        // Each call spends one attempt from 5. The delay is 1000 ms times the square of attempts
        // used: counts 4, 3, 2, 1, 0 give 1 s, 4 s, 9 s, 16 s, 25 s. At -1 nothing is scheduled,
        // and the count stays negative until resetRetryCount2 sets it back to 5.
        retryCount -= 1
        //还有剩余重试次数时，按递增的间隔安排重连
        if (retryCount >= 0) {
            retryInterval = 1000L * (5 - retryCount) * (5 - retryCount)
            // A new daemon Timer per attempt does not keep the process alive; the field keeps the
            // latest one so resetRetryCount2 can cancel it.
            retryTimer = Timer("acme_web_socket", true)
            retryTimer?.schedule(object : TimerTask() {
                override fun run() {
                    WelderexLogApi.nLog(
                        tag + "->onRetryConnect()" + "->createWebSocket() retryCount="
                                + retryCount + " retryInterval=" + retryInterval
                    )
                    // Reconnection mode stops startConnecting from refilling the budget, so
                    // attempts keep counting down.
                    startConnecting(true)
                }
            }, retryInterval)
        }

    }

    /**
     * 发送二进制WebSocket消息
     *
     * @param data 服务器需要的数据
     */
    open override fun sendMessage(data: ByteArray) {
        try {
            WelderexLogApi.nLog(tag + "->sendMessage() data=" + data.size)

            // Fire-and-forget: nothing is stored in callbacks and no timeout is posted, so a reply
            // carrying an hwr field for this msgId is ignored.
            if (webSocket != null) {
                val encodeData = encodeMessage(data)
                // The frame is sent only when the codec produced both data and a non-empty msgId;
                // otherwise it is dropped with a log.
                if (encodeData != null && encodeData.data != null && encodeData.msgId?.isNotEmpty() == true) {
                    webSocket!!.send(encodeData.data!!.toByteString())
                    WelderexLogApi.nLog(tag + "->sendMessage() msgId=" + encodeData.msgId)
                } else {
                    WelderexLogApi.eLog(
                        tag + "->sendMessage()"
                                + " failed encodeData.data=${encodeData?.data?.size ?: 0} encodeData.msgId=${encodeData?.msgId}"
                    )
                }
            } else {
                WelderexLogApi.eLog("$tag->sendMessage() failed webSocket is null!")
            }
        } catch (ignored: Exception) {
            // Failures from encoding or sending are logged and not rethrown, so the caller gets no
            // sign of them.
            WelderexLogApi.exception(tag, ignored)
        }
    }


    /**
     * 发送二进制WebSocket消息
     *
     * @param data 服务器需要的数据
     */
    open override fun request(data: ByteArray, callback: (RequestSuccess<ByteArray>?, RequestError?) -> Unit) {
        try {
            WelderexLogApi.nLog(tag + "->sendMessage() data=" + data.size)

            if (webSocket != null) {
                val encodeData = encodeMessage(data)
                if (encodeData != null && encodeData.data != null && encodeData.msgId?.isNotEmpty() == true) {
                    // Only a non-empty msgId reaches this line, so each callback is keyed by the
                    // id the server echoes back. A repeated id replaces the earlier callback. It
                    // is stored before sending, so an answer that comes back at once finds it.
                    callbacks[encodeData.msgId!!] = callback
                    webSocket!!.send(encodeData.data!!.toByteString())
                    WelderexLogApi.nLog(tag + "->sendMessage() msgId=" + encodeData.msgId)
                    // The thread starts on the first request. timeoutHandler is read only after
                    // this, because its lazy creation needs handlerThread.looper, which a thread
                    // that has not started does not have.
                    if (!handlerThread.isAlive) {
                        handlerThread.start()
                    }
                    // The timeout is posted after the callback is stored. The map is synchronized,
                    // as the socket's reader and the handler thread read it too.
                    timeoutHandler.sendMessageDelayed(
                        Message.obtain(timeoutHandler, timeoutMessageWhat, encodeData.msgId),
                        requestTimeout
                    )
                } else {
                    WelderexLogApi.eLog(
                        tag + "->sendMessage()"
                                + " failed encodeData.data=${encodeData?.data?.size ?: 0} encodeData.msgId=${encodeData?.msgId}"
                    )
                }
            } else {
                WelderexLogApi.eLog("$tag->sendMessage() failed webSocket is null!")
            }
        } catch (ignored: Exception) {
            WelderexLogApi.exception(tag, ignored)
        }

    }

    /**
     * 获取checkKey的值
     */
    abstract fun getCheckKey(): String?

    /**
     * 获取erro code
     */
    abstract fun getErrorCode(): Int

    /**
     * 分发请求事件
     */
    abstract fun dispatchCmdEvents(cmdEventHashMap: HashMap<String, String?>)

    /**保存ws地址*/
    abstract fun saveWebSocketUri(uri: String?)

    /**处理心跳事件*/
    abstract fun handleHeartbeat(value: String)

    abstract fun decodeMessage(data: ByteArray): AppSocketMessageInfo?

    abstract fun encodeMessage(buffer: ByteArray): AppSocketMessageInfo?

    /**获取ws uri*/
    abstract fun getWebSocketUri2(): String?

    /**网络地址请求为空时,获取websocket地址后续操作.*/
    abstract fun onConnectFailed()

    abstract fun fetchWebSocketUri(): String?

    /**
     * WebSocket 开始建立连接
     */
    @WorkerThread
    @Synchronized
    override fun startConnecting(isReconnectionMode: Boolean) {
        WelderexLogApi.nLog("$tag->startConnecting()" + " now isConnecting=$isConnecting" + " isReconnectionMode=$isReconnectionMode")
        // Synchronized and guarded by isConnecting, so a call during an attempt returns at once.
        // The flag stays true until onOpen, onFailure, onClosed or an early exit below clears it.
        if (isConnecting) {
            return
        }
        isConnecting = true
        var webSocketUri: String? = getWebSocketUri2()
        if (webSocketUri.isNullOrEmpty()) {
            // The fetched address is saved even when null or empty, and createWebSocket2 reads it
            // back through getWebSocketUri2.
            webSocketUri = fetchWebSocketUri()
            saveWebSocketUri(webSocketUri)
        }
        if (webSocketUri.isNullOrEmpty()) {
            WelderexLogApi.eLog("$tag->startConnecting() failed getWebSocketUri() webSocketUri is null" + " isConnecting=false!")
            isConnecting = false
            // The subclass decides what to do when no address can be found; no retry is scheduled
            // here.
            onConnectFailed()
            return
        }
        // A live connection ends the attempt without opening a second socket.
        if (connected) {
            WelderexLogApi.nLog("$tag->startConnecting() websockets already connected isConnecting=false!")
            isConnecting = false
            return
        }
        // A call from outside refills the retry budget; retries from scheduleRetry pass true so
        // the budget keeps shrinking.
        if (!isReconnectionMode) {
            resetRetryCount2()
        }
        createWebSocket2()
    }

    override fun disconnect(code: Int, reason: String?) {
        try {
            // Cancelling triggers onFailure. Pending timeouts are cleared, and the requests still
            // waiting get the error that their timeout would have given.
            webSocket?.cancel()
            WelderexLogApi.nLog("$tag->onDisconnect()->cancel()")
            // Reading timeoutHandler before the thread runs would force its lazy creation without
            // a looper, so the queue is cleared only while the thread is alive.
            if (handlerThread.isAlive) {
                timeoutHandler.removeCallbacksAndMessages(null)
            }
            // Callbacks are copied and the map is cleared under its lock, then invoked outside it,
            // so a callback that calls request again does not run while holding the lock.
            val pending = synchronized(callbacks) { callbacks.values.toList().also { callbacks.clear() } }
            pending.forEach { it.invoke(null, RequestError(getErrorCode(), null)) }
        } catch (ignored: Exception) {
            WelderexLogApi.exception(tag, ignored)
        }
    }

    override fun isConnectingEnable(): Boolean {
        // Reports only the flag set in onOpen and cleared in onClosed or onFailure, not whether a
        // connection attempt is under way.
        return connected
    }
}
