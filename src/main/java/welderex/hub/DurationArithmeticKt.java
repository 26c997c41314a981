/*
 * Adds and subtracts long durations where Long.MAX_VALUE and Long.MIN_VALUE act as infinities.
 * Addition converts the second operand to nanoseconds through Duration2 and clamps on signed
 * overflow. It also halves saturated operands before recursing. Subtraction tests for infinity
 * first. When the plain difference overflows, it takes separate millisecond and nanosecond
 * differences instead.
 */
package welderex.hub;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DurationArithmeticKt {
    // (x - 1 | 1) == Long.MAX_VALUE holds only for Long.MAX_VALUE and Long.MIN_VALUE, the saturated (infinite) values
    public static final long addDurations(long value, long other) {
        long otherNanos = Duration2.toNanoseconds(other);
        // An infinite value is returned unchanged unless checkInfiniteSum rejects opposite-signed
        // infinities.
        if ((value - 1L | 1L) == Long.MAX_VALUE) {
            return DurationArithmeticKt.checkInfiniteSum(value, other, otherNanos);
        }
        if ((otherNanos - 1L | 1L) == Long.MAX_VALUE) {
            return DurationArithmeticKt.addDurationsSlow(value, other);
        }
        long result = value + otherNanos;
        // Overflow means both operands share a sign the result lacks. For example, value =
        // Long.MAX_VALUE - 1 and otherNanos = 5 wrap negative, so this returns Long.MAX_VALUE.
        if (((value ^ result) & (otherNanos ^ result)) < 0L) {
            return value < 0L ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return result;
    }

    private static final long addDurationsSlow(long value, long other) {
        long half = Duration2.div(other, 2);
        // If even half is saturated, the sum is taken in double and cast back, and Java clamps
        // that cast to the long range.
        if ((Duration2.toNanoseconds(half) - 1L | 1L) == Long.MAX_VALUE) {
            return (long) (value + Duration2.toDouble(other, DurationUnit.NANOSECONDS));
        }
        // Adding the halves one at a time gives each partial sum the overflow clamp.
        return DurationArithmeticKt.addDurations(DurationArithmeticKt.addDurations(value, half), Duration2.minus(other, half));
    }

    public static final long subtractDurations(long value, long other) {
        if ((other - 1L | 1L) == Long.MAX_VALUE) {
            return Duration2.negate(DurationKt.toDuration(other, DurationUnit.DAYS));
        }
        return DurationArithmeticKt.subtractDurationsSlow(value, other);
    }

    private static final long subtractDurationsSlow(long value, long other) {
        long result = value - other;
        // True when the result's sign differs from value but matches other. For example, value =
        // -10 and other = Long.MAX_VALUE - 2 wrap to a positive result.
        if (((result ^ value) & ~(result ^ other)) < 0L) {
            long nanosPerMilli = 1000000;
            long millisDiff = value / nanosPerMilli - other / nanosPerMilli;
            long nanosDiff = value % nanosPerMilli - other % nanosPerMilli;
            return Duration2.plus(DurationKt.toDuration(millisDiff, DurationUnit.MILLISECONDS), DurationKt.toDuration(nanosDiff, DurationUnit.NANOSECONDS));
        }
        return DurationKt.toDuration(result, DurationUnit.NANOSECONDS);
    }

    public static final long subtractChecked(long value, long other) {
        if ((other - 1L | 1L) == Long.MAX_VALUE) {
            // Equal infinities cancel to zero.
            if (value == other) {
                return Duration2.Companion.getZero();
            }
            return Duration2.negate(DurationKt.toDuration(other, DurationUnit.DAYS));
        }
        if ((value - 1L | 1L) == Long.MAX_VALUE) {
            return DurationKt.toDuration(value, DurationUnit.DAYS);
        }
        return DurationArithmeticKt.subtractDurationsSlow(value, other);
    }

    private static final long checkInfiniteSum(long thisValue, long other, long otherValue) {
        if (Duration2.isInfinite(other) && (thisValue ^ otherValue) < 0L) {
            throw new IllegalArgumentException("Summing infinities of different signs");
        }
        return thisValue;
    }

    private static final boolean isInfinite(long duration) {
        return (duration - 1L | 1L) == Long.MAX_VALUE;
    }

}
