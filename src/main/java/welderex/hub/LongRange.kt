/*
 * Defines a closed range of Longs with step 1 on top of LongProgressionBase, whose first() and
 * last() supply every bound, membership test and comparison. A range is empty when first() >
 * last(), and all empty ranges are equal to each other and hash the same.
 */
package welderex.hub

import kotlin.ExperimentalStdlibApi
import kotlin.SinceKotlin

class LongRange(start: Long, endInclusive: Long) : LongProgressionBase(start, endInclusive, 1L), ClosedValueRange<Long>, OpenEndValueRange<Long> {

    override val start: Long get() = first()

    override val endInclusive: Long get() = last()

    @ExperimentalStdlibApi
    @SinceKotlin("1.7")
    @Deprecated("Can throw an exception when it's impossible to represent the value with Long type, for example, when the range includes MAX_VALUE. It's recommended to use 'endInclusive' property that doesn't throw.")
    override val endExclusive: Long
        get() {
            // endExclusive is last() + 1, so 1..5 gives 6, while a range ending at Long.MAX_VALUE
            // would overflow and is rejected instead.
            if (last() == Long.MAX_VALUE) {
                throw IllegalStateException("Cannot return the exclusive upper bound of a range that includes MAX_VALUE.")
            }
            return last() + 1
        }

    override fun equals(other: Any?): Boolean {
        if (other is LongRange) {
            return (isEmpty() && other.isEmpty()) ||
                    (first() == other.first() && last() == other.last())
        }
        return false
    }

    override fun hashCode(): Int {
        // All empty ranges hash to -1 to stay consistent with equals. Other ranges fold each
        // Long's high and low 32 bits together, so 2..3 gives 31*2+3 = 65.
        return if (isEmpty()) -1
        else (31 * (first() xor (first() ushr 32)) + (last() xor (last() ushr 32))).toInt()
    }

    /** Checks whether the specified [value] belongs to the range. */
    override operator fun contains(value: Long): Boolean = first() <= value && value <= last()

    /** Checks whether the range is empty. */
    override fun isEmpty(): Boolean = first() > last()

    override fun toString(): String = "${first()}..${last()}"

    companion object {
        /** An empty range of values of type Long. */
        val EMPTY = LongRange(1, 0)
    }
}
