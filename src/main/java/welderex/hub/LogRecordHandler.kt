/*
 * Forwards each java.util.logging record to LogWriter with its logger name, message and throwable,
 * mapping the level through LevelMapper; flush and close do nothing.
 */
package welderex.hub

import java.util.logging.Handler
import java.util.logging.LogRecord

internal object LogRecordHandler : Handler() {
    override fun publish(record: LogRecord) {
        LogWriter.write(
            loggerName = record.loggerName,
            level = LevelMapper.map(record),
            message = record.message,
            thrown = record.thrown,
        )
    }

    override fun flush() = Unit

    override fun close() = Unit
}
