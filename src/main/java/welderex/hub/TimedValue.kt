/*
 * Holds a value together with a Duration as an immutable data class.
 */
package welderex.hub

import kotlin.time.Duration
import kotlin.SinceKotlin
import kotlin.time.ExperimentalTime

@SinceKotlin("1.3")
@ExperimentalTime
public data class TimedValue<T>(val value: T, val duration: Duration)
