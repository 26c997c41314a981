/*
 * Turns a Double counter supplied by a subclass into comparable time marks. markNow records the
 * current reading with a zero offset. Each mark rereads the counter through its source to measure
 * elapsed time, and converts raw differences with the source's unit. plus keeps the reading and
 * only grows the offset. Subtraction, comparison and equality work only between marks of the same
 * source instance.
 */
package welderex.hub

import kotlin.time.ComparableTimeMark
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlin.time.toDuration

/**
 * A helper class for using a Double value as [TimeSource].
 */
@ExperimentalTime
@SinceKotlin("1.3")
@Deprecated("Using AbstractDoubleTimeSource is no longer recommended, use AbstractLongTimeSource instead.")
public abstract class AbstractDoubleTimeSource(protected val unit: DurationUnit) : TimeSource.WithComparableMarks {

    override fun markNow(): ComparableTimeMark =
        DoubleTimeMark(readValue(), this, Duration.ZERO)

    /**
     * The absolute value of the time source's time counter in the [DurationUnit] reported by [unit].
     */
    protected abstract fun readValue(): Double

    /**
     * A mark holds a raw reading plus a Duration offset rather than one combined value. Keeping
     * the reading as a Double defers unit conversion until a difference is taken.
     */
    private class DoubleTimeMark(
        private val reading: Double,
        private val timeSource: AbstractDoubleTimeSource,
        private val offset: Duration
    ) : ComparableTimeMark {
        /**
         * Example: with unit MILLISECONDS, reading 100.0, a current value of 250.0 and an offset
         * of 20ms, the result is 150ms - 20ms = 130ms.
         */
        override fun elapsedNow(): Duration = (timeSource.readValue() - reading).toDuration(timeSource.unit) - offset

        override fun plus(duration: Duration): ComparableTimeMark = DoubleTimeMark(reading, timeSource, offset + duration)

        override fun minus(other: ComparableTimeMark): Duration {
            // A mark of another class, or one from a different source instance even if it is equal
            // in value, falls through to the exception.
            if (other is DoubleTimeMark && timeSource == other.timeSource) {
                // equal infinite offsets cancel each other out
                if (offset == other.offset && offset.isInfinite()) return Duration.ZERO
                val offsetDiff = offset - other.offset
                val readingDiff = (reading - other.reading).toDuration(timeSource.unit)
                // Kotlin's Duration throws when infinite values of opposite sign are added, so
                // exactly cancelling parts return ZERO directly instead of being summed.
                return if (readingDiff == -offsetDiff) Duration.ZERO else readingDiff + offsetDiff
            }
            throw IllegalArgumentException("Subtracting or comparing time marks from different time sources is not possible: $this and $other")
        }

        override fun toString(): String = "DoubleTimeMark($reading${timeSource.unit.shortName()} + $offset, $timeSource)"

        /**
         * Equality goes through minus, so two marks with different readings but compensating
         * offsets count as equal.
         */
        override fun equals(other: Any?): Boolean =
            other is DoubleTimeMark && timeSource == other.timeSource && minus(other) == Duration.ZERO

        override fun hashCode(): Int = (reading.toDuration(timeSource.unit) + offset).hashCode()
    }
}

/** Short unit suffix used when printing a reading. */
private fun DurationUnit.shortName(): String = when (this) {
    DurationUnit.NANOSECONDS -> "ns"
    DurationUnit.MICROSECONDS -> "us"
    DurationUnit.MILLISECONDS -> "ms"
    DurationUnit.SECONDS -> "s"
    DurationUnit.MINUTES -> "m"
    DurationUnit.HOURS -> "h"
    DurationUnit.DAYS -> "d"
}
