package welderex.hub

import okhttp3.internal.concurrent.TaskQueue

/**
 * A named task that can be attached to a single [TaskQueue].
 */
abstract class QueueTask(val name: String, val cancelable: Boolean = true) {
    var queue: TaskQueue? = null
    var timestamp: Long = -1

    abstract fun getNextRunTime(): Long
    fun attachToQueue(queue: TaskQueue) {
        // Re-attaching to the same queue is a no-op; attaching to another throws
        // IllegalStateException until queue is set back to null.
        if (this.queue === queue) {
            return
        }
        check(this.queue == null) { "task is in multiple queues" }
        this.queue = queue
    }

    override fun toString(): String {
        return name
    }
}
