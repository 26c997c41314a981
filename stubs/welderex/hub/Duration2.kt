@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package welderex.hub

import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Stand-in: kotlin.time.Duration as Java sees it. Duration is a value class, so Java cannot name its
 * members (plus-LRDsOJo, …); these statics take and return its raw long and call the real members.
 */
class Duration2 {
    companion object {
        @JvmStatic val zero: Long get() = Duration.ZERO.rawValue
        @JvmStatic fun toNanoseconds(d: Long): Long = Duration(d).inWholeNanoseconds
        @JvmStatic fun wholeSeconds(d: Long): Long = Duration(d).inWholeSeconds
        @JvmStatic fun nanosComponent(d: Long): Int = Duration(d).nanosecondsComponent
        @JvmStatic fun div(d: Long, scale: Int): Long = (Duration(d) / scale).rawValue
        @JvmStatic fun toDouble(d: Long, unit: DurationUnit): Double = Duration(d).toDouble(unit)
        @JvmStatic fun negate(d: Long): Long = (-Duration(d)).rawValue
        @JvmStatic fun plus(a: Long, b: Long): Long = (Duration(a) + Duration(b)).rawValue
        @JvmStatic fun minus(a: Long, b: Long): Long = (Duration(a) - Duration(b)).rawValue
        @JvmStatic fun isInfinite(d: Long): Boolean = Duration(d).isInfinite()
    }
}
