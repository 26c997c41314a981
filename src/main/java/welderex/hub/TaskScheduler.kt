/*
 * Gives one entry point for running work three ways: lambdas on a shared ThreadPoolExecutor,
 * callbacks on the main-thread Handler or the current Looper's idle queue, and WorkManager
 * requests. Executor, handler and queue are created lazily on first use. Every WorkManager request
 * is enqueued as unique work named by the worker class's simple name or a group name with REPLACE.
 * Scheduling the same class again supersedes the earlier request, and the cancel methods find work
 * by that same name.
 */
package welderex.hub

import android.os.Handler
import android.os.Looper
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.welderex.framework.base.AppBaseApplication
import com.welderex.log.api.WelderexLogApi
import java.util.Calendar
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 使用场景
 * 同步异步任务 通过execute2
 * 延迟任务 post2 executeDelayed
 * 后台任务 executeDailyUniquePeriodicTask2+executeDelayUniqueTask2
 */
class TaskScheduler {
    companion object {

        private val tagLazy = lazy {
            TaskScheduler::class.java.simpleName
        }
        private val handlerLazy = lazy {
            Handler(Looper.getMainLooper())
        }

        private val processorCountLazy = lazy {
            Runtime.getRuntime().availableProcessors()
        }

        /**
         * Core size is processors plus one, e.g. 8 cores gives 9 threads that stay alive; only
         * threads beyond that are dropped after KEEP_ALIVE_SECONDS idle.
         */
        private val corePoolSize = processorCountLazy.value + 1

        // 1分钟 移除 空闲 的 线程
        private const val KEEP_ALIVE_SECONDS = 60L

        // 为线程命名并打印线程池状态
        private val threadFactory: ThreadFactory = object : ThreadFactory {
            private val threadCounter = AtomicInteger()
            override fun newThread(runnable: Runnable?): Thread {
                // Incremented before being read, so names start at welderex-dispatcher1.
                threadCounter.getAndIncrement()
                val threadName = "welderex-dispatcher${threadCounter.get()}"
                // Logging reads executor stats; runCatching keeps any failure there from stopping
                // thread creation.
                runCatching {
                    WelderexLogApi.nLog("${tagName}->newThread() thread=${threadName} poolSize=${executor.poolSize} activeCount=${executor.activeCount} taskCount=${executor.taskCount}")
                }
                return Thread(runnable, threadName).apply {
                    isDaemon = false
                }
            }
        }
        /**
         * SynchronousQueue stores no tasks: once core threads are busy, a submit goes to an idle
         * thread waiting on the queue or starts a new thread, up to Int.MAX_VALUE, so tasks never
         * wait in line.
         */
        private val queueLazy = lazy { SynchronousQueue<Runnable>() }
        private val executorLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ThreadPoolExecutor(
                corePoolSize,
                Int.MAX_VALUE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                queue,
                threadFactory
            )
        }
        val executor get() = executorLazy.value

        private val handler get() = handlerLazy.value
        private val tagName get() = tagLazy.value
        private val queue get() = queueLazy.value

        /**
         * 提交一个异步任务
         */
        fun execute2(task: () -> Unit) {
            // The lambda runs on a pool thread; exceptions it throws are not caught here.
            executor.execute(task)
        }

        /**
         * 在当前线程空闲时执行任务
         */
        fun executeOnIdle(task: () -> Unit) {
            // Looper.myQueue needs a Looper on the calling thread; returning false removes the
            // idle handler after it runs once.
            Looper.myQueue().addIdleHandler {
                task()
                false
            }
        }

        /**
         * 延时提交一个任务到主线程
         */
        fun executeDelayed(delay: Long, task: () -> Unit) {
            // delay is in milliseconds, as Handler.postDelayed takes it.
            handler.postDelayed(task, delay)
        }

        /**
         * 提交一个延时0s到主线程
         */
        fun post2(task: () -> Unit) {
            handler.post(task)
        }

        /**
         * 安排一个周期任务
         */
        fun executeDailyUniquePeriodicTask2(
            workerClass: Class<out ListenableWorker>, hour: Int, repeatInterval: Int,
            initData: (Data.Builder.() -> Unit)? = null
        ) {
            // The first run is aimed at the next hour:00 in the device's local time, then repeats
            // every repeatInterval days.
            val delay = millisUntilHour(hour, repeatInterval)
            val request = PeriodicWorkRequest.Builder(workerClass, repeatInterval.toLong(), TimeUnit.DAYS)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .also { builder ->
                    if (initData != null) {
                        val cdata = Data.Builder().apply(initData)
                        val data = cdata.build()
                        builder.setInputData(data)
                    }
                }
                .build()
            WelderexLogApi.nLog("[LIFECYCLE]=executeDailyUniquePeriodicTask(${workerClass.simpleName}) repeatInterval=$repeatInterval")
            // REPLACE cancels already enqueued periodic work of the same name and restarts the
            // schedule with this delay and data.
            WorkManager.getInstance(AppBaseApplication.instance)
                .enqueueUniquePeriodicWork(workerClass.simpleName, ExistingPeriodicWorkPolicy.REPLACE, request)
        }

        private fun millisUntilHour(hour: Int, repeatInterval: Int): Long {
            val now = Calendar.getInstance()
            val distinct = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                // Example with repeatInterval 3: now 10:00 and hour 8 give a target three days on
                // at 08:00, 70 hours away.
                if (timeInMillis < now.timeInMillis) {
                    timeInMillis += TimeUnit.DAYS.toMillis(repeatInterval.toLong())
                }
            }
            // The target is today at hour:00:00, pushed forward by repeatInterval days when it has
            // passed. Example: now 10:00, hour 8, every day gives 22 hours.
            val timeInMillis = distinct.timeInMillis - now.timeInMillis
            // Delays of 5 minutes or less are raised to 300000 ms; e.g. now 07:58 and hour 8 give
            // 2 minutes, returned as 5.
            if (timeInMillis <= 300000L) {
                return 300000L
            }
            return timeInMillis
        }

        /**
         * 安排一个延时任务
         * 安排计划任务 注意把worker 丢到后台任务Threadpool
         */
        fun executeDelayUniqueTask2(
            workerClass: Class<out ListenableWorker>,
            delay: Long, timeUnit: TimeUnit,
            initData: (Data.Builder.() -> Unit)? = null
        ) {

            val oneTimeWorkRequestBuilder = OneTimeWorkRequest.Builder(workerClass)
                .apply {

                    if (initData != null) {
                        val cdata = Data.Builder().apply(initData)
                        val data = cdata.build()
                        setInputData(data)
                    }
                }
            // A negative delay sets no initial delay, so the work is eligible at once; 0 has the
            // same effect.
            if (delay >= 0) {
                oneTimeWorkRequestBuilder
                    .setInitialDelay(delay, timeUnit)
            }

            val request = oneTimeWorkRequestBuilder.build()

            WelderexLogApi.nLog("[LIFECYCLE]=executeDelayUniqueTask(${workerClass.simpleName}) delay=$delay")
            // REPLACE cancels any unfinished one-time work with this class's simple name before
            // enqueueing this one.
            WorkManager.getInstance(AppBaseApplication.instance).enqueueUniqueWork(
                workerClass.simpleName, ExistingWorkPolicy.REPLACE,
                request
            )


        }

        /**
         * 安排多个延时任务
         * 安排计划任务 注意把worker 丢到后台任务Threadpool
         */
        fun executeDelayUniqueTaskList2(
            workGroupName: String,
            workerClasses: List<Class<out ListenableWorker>>,
            delay: Long, timeUnit: TimeUnit,
        ) {
            val workerRequestList = mutableListOf<OneTimeWorkRequest>()
            // Every class gets the same delay and no input data.
            workerClasses.forEach { clz ->
                val oneTimeWorkRequestBuilder = OneTimeWorkRequest.Builder(clz)
                if (delay >= 0) {
                    oneTimeWorkRequestBuilder
                        .setInitialDelay(delay, timeUnit)
                }
                workerRequestList.add(oneTimeWorkRequestBuilder.build())
            }


            WelderexLogApi.nLog("[LIFECYCLE]=executeDelayUniqueTaskList($workGroupName) delay=$delay")
            // All requests go in as one unique unit named workGroupName, so a later call with that
            // name replaces the whole group.
            WorkManager.getInstance(AppBaseApplication.instance).enqueueUniqueWork(
                workGroupName, ExistingWorkPolicy.REPLACE,
                workerRequestList
            )
        }

        /**
         * 立即执行任务
         */
        fun executeNow(
            workerClass: Class<out ListenableWorker>,
            initData: (Data.Builder.() -> Unit)? = null
        ) {
            // Delay 0 means no initial delay, and it still replaces unfinished work of the same
            // class.
            executeDelayUniqueTask2(workerClass, 0, TimeUnit.MILLISECONDS, initData)
        }

        /**
         * 取消所有后台任务
         */
        fun cancleAllGloabWork2() {
            WelderexLogApi.nLog("[LIFECYCLE]=cancleAllGloabWork()")
            // Cancels all unfinished WorkManager work of the app, including work not scheduled
            // through this class.
            WorkManager.getInstance(AppBaseApplication.instance).cancelAllWork()
        }


        /**
         * 取消周期任务
         */
        fun cancleDailyUniquePeriodicTask(workerClass: Class<out ListenableWorker>) {
            WelderexLogApi.nLog("[LIFECYCLE]=cancleDailyUniquePeriodicTask(${workerClass.simpleName})")
            // Uses the same name as executeDelayUniqueTask2, so a pending one-time request for
            // this class is cancelled too.
            WorkManager.getInstance(AppBaseApplication.instance).cancelUniqueWork(workerClass.simpleName)
        }

        /**
         * 取消延时任务
         */
        fun cancleDelayUniqueTask(workerClass: Class<out ListenableWorker>) {
            WelderexLogApi.nLog("[LIFECYCLE]=cancleDelayUniqueTask(${workerClass.simpleName})")
            // Same call as cancleDailyUniquePeriodicTask: both cancel whatever unique work carries
            // the class's simple name.
            WorkManager.getInstance(AppBaseApplication.instance).cancelUniqueWork(workerClass.simpleName)
        }


    }
}
