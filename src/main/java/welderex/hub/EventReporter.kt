/*
 * Collects app labels and usage records and uploads them in batches, doing all store and upload
 * work on one HandlerThread. The public methods on the shared instance only post messages.
 * LabelHandler applies those messages in queue order and updates the companion's state: a record
 * status that gates uploads, and a count of labels added since the last upload. recordAppUsage
 * must run first, because it is the only method that starts the thread; the add and upload methods
 * drop their call while the thread is not alive.
 */
package welderex.hub

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.welderex.framework.api.WelderexAppAccountApi
import com.welderex.framework.api.WelderexAppEnvApi
import com.welderex.framework.api.WelderexAppRequestApi
import com.welderex.log.api.WelderexLogApi
import org.json.JSONArray

/**
 * The constructor is private, so callers go through instance, and all state sits in the companion,
 * so every call shares one thread and one queue.
 */
class EventReporter private constructor() {

    /**
     * 标签处理实际方法
     */
    private class LabelHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_START_APP_LABEL_RECORD -> appLabelStatus = LABEL_RECORD_START
                // Only these two lines write the status, and they run on the handler thread; the
                // start and stop methods read it from the caller's thread, so their check can see
                // a value from before a still-queued message.
                MSG_STOP_APP_LABEL_RECORD -> appLabelStatus = LABEL_RECORD_FORM

                MSG_ADD_LABEL_MESSAGE -> {
                    val label: String? = msg.obj as? String
                    if (isDebug) {
                        WelderexLogApi.error(tag, "addLabel() label=$label")
                    }
                    KeyValueStore.putWithTimestamp(label)
                    // When the count reaches 50 an upload is queued. If the status is not the
                    // stopped one at that point, the counter is not reset, so every later add
                    // queues another attempt.
                    appLogStatus += 1
                    if (appLogStatus >= FORM_RETRY_COUNT) {
                        sendEmptyMessage(MSG_UPLOAD_APP_LABELS_MESSAGE)
                    }
                }
                MSG_ADD_LABELS_SIZE_MESSAGE -> {
                    val labels = msg.obj as? Array<String>
                    if (labels != null) {
                        KeyValueStore.recordLabels(*labels)
                        appLogStatus += if (labels.isEmpty()) 0 else labels.size
                        if (appLogStatus >= FORM_RETRY_COUNT) {
                            sendEmptyMessage(MSG_UPLOAD_APP_LABELS_MESSAGE)
                        }
                    }
                }
                MSG_UPLOAD_APP_LABELS_MESSAGE -> {
                    WelderexLogApi.info(tag, "do uploadAppLabels() appLabelStatus=$appLabelStatus")
                    // In the started state the message is dropped with no reschedule, so the
                    // five-minute chain stops until something posts an upload again.
                    if (appLabelStatus == LABEL_RECORD_FORM) {
                        // Clearing pending uploads before posting the delayed one keeps a single
                        // scheduled upload; for example, a threshold trigger at minute 2 replaces
                        // the upload due at minute 5 with one due at minute 7.
                        removeMessages(MSG_UPLOAD_APP_LABELS_MESSAGE)
                        sendEmptyMessageDelayed(MSG_UPLOAD_APP_LABELS_MESSAGE, APP_START.toLong()) //延迟5分钟发送下一次!
                        appLogStatus = 0
                        // Passes 500 to the store, along with a callback that forwards the
                        // JSONArray it receives to uploadAppStatisticData.
                        KeyValueStore.uploadLabels(RETRY_DELAY) { cdata: JSONArray ->
                            WelderexAppRequestApi.uploadAppStatisticData(cdata)
                        }
                    }
                }
            }
        }
    }

    /**
     * 添加自定义标签，不允许空标签!
     * @param label String
     */
    fun addLabel(label: String) {
        if (!taskHandlerThread.isAlive) {
            WelderexLogApi.eLog("$tag->addLabel() label=$label failed taskHandlerThread is not alive!")
            return
        }
        if (label.isEmpty()) {
            // 不允许空标签哦!
            return
        }
        taskHandler.sendMessage(Message.obtain(taskHandler, MSG_ADD_LABEL_MESSAGE, label))
    }

    /**
     * Joins the prefix and the value's string form with no separator, so ("page_", 3) gives
     * "page_3". Unlike the one-argument form, this form makes no empty-label check.
     */
    fun addLabel(labelPrefix: String, labelValue: Any) {
        if (!taskHandlerThread.isAlive) {
            WelderexLogApi.eLog("$tag->addLabel() labelPrefix=$labelPrefix labelValue=$labelValue failed taskHandlerThread is not alive!")
            return
        }
        taskHandler.sendMessage(Message.obtain(taskHandler, MSG_ADD_LABEL_MESSAGE, labelPrefix + labelValue))
    }

    /**
     * 批量添加自定义标签，数组内某个对象可以为空字符串
     * @param label Array<String>
     */
    fun addLabels(vararg label: String) {
        if (!taskHandlerThread.isAlive) {
            WelderexLogApi.eLog("$tag->addLabels() failed taskHandlerThread is not alive!")
            return
        }
        taskHandler.sendMessage(Message.obtain(taskHandler, MSG_ADD_LABELS_SIZE_MESSAGE, label))
    }

    /**
     * 开启APP标签管理
     */
    fun startLabelTask() {
        try {
            // Acts only from the stopped state, so while the status is still the initial none
            // state nothing is sent.
            if (appLabelStatus == LABEL_RECORD_FORM) {
                taskHandler.sendEmptyMessage(MSG_START_APP_LABEL_RECORD)
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(tag, e)
        }
    }

    fun stopLabelTask() {
        try {
            if (appLabelStatus == LABEL_RECORD_START) {
                // Drops any start message still queued, so it cannot land after the stop and
                // switch recording back on.
                taskHandler.removeMessages(MSG_START_APP_LABEL_RECORD)
                // 标签管理置为停止状态
                taskHandler.sendEmptyMessage(MSG_STOP_APP_LABEL_RECORD)
                // Restarts the five-minute upload chain that the handler keeps going.
                taskHandler.sendEmptyMessageDelayed(MSG_UPLOAD_APP_LABELS_MESSAGE, APP_START.toLong()) //延迟5分钟发送下一次!
            }
        } catch (e: Throwable) {
            WelderexLogApi.exception(tag, e)
        }
    }

    /**
     * 记录APP事件时间、日期，APP状态
     */
    fun recordAppUsage() {
        try {
            if (!taskHandlerThread.isAlive) {
                // This is the only place the thread is started, and it must happen before
                // taskHandler is first built, because building it reads the thread's looper.
                taskHandlerThread.start()
            }
            // This is queued ahead of the upload posted at the end, so the status is stopped by
            // the time the upload is handled and the upload goes ahead.
            taskHandler.sendEmptyMessage(MSG_STOP_APP_LABEL_RECORD)
            val lastCheckDate: Long = UserPrefsFacade.getLastTimestamp()
            val hasRecord = lastCheckDate > 0 && KeyValueStore.hasRecordAt(lastCheckDate)
            if (lastCheckDate > 0 && !hasRecord) {
                // 使用时间（单位：秒）
                val appUseDuring = getAppUseDuration(lastCheckDate)
                // The duration is in whole seconds by integer division: a total of 125,900 gives
                // 125 and the label app_40_125, while totals under 1000 give 0 and are only
                // logged.
                if (appUseDuring > 0) { // 时间大于0才记录?
                    val label = "app_40_$appUseDuring"
                    if (isDebug) {
                        WelderexLogApi.error(tag, "addLabel() label=$label")
                    }
                    // The label is stored under lastCheckDate scaled by 1000, not under the
                    // current time.
                    KeyValueStore.putWithTimestamp(label, lastCheckDate * 1000)
                } else {
                    WelderexLogApi.nLog("$tag->addLabel() date=$lastCheckDate appUseDuring=$appUseDuring <=0 ignore record!")
                }
                // This runs even when the duration was not positive, and stores that value.
                KeyValueStore.putPairForCurrentUser(lastCheckDate, appUseDuring)
            }
            taskHandler.sendEmptyMessage(MSG_UPLOAD_APP_LABELS_MESSAGE)
        } catch (e: Throwable) {
            WelderexLogApi.exception(tag, e)
        }
    }

    /**
     * 上传App记录，异步，无回调
     */
    fun uploadAppLabels() {
        WelderexLogApi.debug(tag, "uploadAppLabels() appLogStatus=$appLabelStatus")
        if (!taskHandlerThread.isAlive) {
            WelderexLogApi.eLog("$tag->writeLog()->uploadAppLabels() failed taskHandlerThread is not alive!")
            return
        }
        // Posts stop before upload, as recordAppUsage does, so the queued upload finds the stopped
        // state.
        taskHandler.sendEmptyMessage(MSG_STOP_APP_LABEL_RECORD)
        taskHandler.sendEmptyMessage(MSG_UPLOAD_APP_LABELS_MESSAGE)
    }

    private fun getAppUseDuration(lastCheckDate: Long): Long {
        val totalInMillis: Long = WelderexAppEnvApi.getTotalPageDurationForDate(0, lastCheckDate)
        return totalInMillis / 1000
    }


    /************************************************************************************
     *                                                                                  *
     *                                  Static Variables                                *
     *                                                                                  *
     ***********************************************************************************/


    companion object {
        /**
         * Used as the delay, in milliseconds, between scheduled uploads.
         */
        private const val APP_START = 1000 * 60 * 5L // 300秒，5分钟
        private const val MSG_ADD_LABEL_MESSAGE = 101
        private const val MSG_ADD_LABELS_SIZE_MESSAGE: Int = 102
        private const val MSG_UPLOAD_APP_LABELS_MESSAGE: Int = 103
        private const val MSG_START_APP_LABEL_RECORD = 1030
        private const val MSG_STOP_APP_LABEL_RECORD = 1031
        private const val LABEL_RECORD_NONE = 0
        private const val LABEL_RECORD_START = 1
        private const val LABEL_RECORD_FORM = 2
        private const val RETRY_DELAY = 500
        private const val FORM_RETRY_COUNT = 50
        private var appLabelStatus: Int = LABEL_RECORD_NONE
        /**
         * This is public and mutable, so code outside this class can also change the label count.
         */
        var appLogStatus: Int = 0

        private val tag: String by lazy { EventReporter::class.java.simpleName }

        val instance: EventReporter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EventReporter() }

        /**
         * Gates the debug logging of each added label; it is read through FrameworkPrefDelegate
         * with false as the default.
         */
        private val isDebug: Boolean by FrameworkPrefDelegate(FrameworkPrefDelegate.code0050, false)

        private val taskHandlerThread: HandlerThread by lazy { HandlerThread(tag) }

        private val taskHandler: LabelHandler by lazy { LabelHandler(taskHandlerThread.looper) }
    }

    /** Deletes the current user's kept value under [label]. */
    fun remove(label: String) = LabelCache.deleteValue(label, WelderexAppAccountApi.currentLoginUserUid)
}
