package welderex.hub;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DurationArithmeticKt {
    // (x - 1 | 1) == Long.MAX_VALUE holds only for Long.MAX_VALUE and Long.MIN_VALUE, the saturated (infinite) values
    public static final long addDurations(long $this$addDurations, long other) {
        long otherNanos = Duration2.toNanoseconds(other);
        // An infinite left value is kept; adding an opposite-signed infinity throws.
        if (($this$addDurations - 1L | 1L) == Long.MAX_VALUE) {
            return DurationArithmeticKt.checkInfiniteSum($this$addDurations, other, otherNanos);
        }
        // Other is too large in nanoseconds, so it is added in two halves.
        if ((otherNanos - 1L | 1L) == Long.MAX_VALUE) {
            return DurationArithmeticKt.addDurationsSlow($this$addDurations, other);
        }
        long result = $this$addDurations + otherNanos;
        // Overflow shows as a result whose sign differs from both operands, e.g. MAX-10 plus 20
        // wraps negative. The sum then saturates to the left operand's sign.
        if ((($this$addDurations ^ result) & (otherNanos ^ result)) < 0L) {
            return $this$addDurations < 0L ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
        return result;
    }

    /**
     * If even half is infinite in nanoseconds, the sum is taken through double.
     */
    private static final long addDurationsSlow(long $this$addDurations, long other) {
        long half = Duration2.div(other, 2);
        if ((Duration2.toNanoseconds(half) - 1L | 1L) == Long.MAX_VALUE) {
            return (long) ($this$addDurations + Duration2.toDouble(other, DurationUnit.NANOSECONDS));
        }
        return DurationArithmeticKt.addDurations(DurationArithmeticKt.addDurations($this$addDurations, half), Duration2.minus(other, half));
    }

    public static final long subtractDurations(long $this$subtractDurations, long other) {
        if ((other - 1L | 1L) == Long.MAX_VALUE) {
            return Duration2.negate(DurationKt.toDuration(other, DurationUnit.DAYS));
        }
        return DurationArithmeticKt.subtractDurationsSlow($this$subtractDurations, other);
    }

    private static final long subtractDurationsSlow(long $this$subtractDurations, long other) {
        long result = $this$subtractDurations - other;
        // On overflow, milliseconds and leftover nanoseconds are subtracted apart and recombined,
        // which avoids the wrapped long.
        if (((result ^ $this$subtractDurations) & ~(result ^ other)) < 0L) {
            long nanosPerMilli = 1000000;
            long millisDiff = $this$subtractDurations / nanosPerMilli - other / nanosPerMilli;
            long nanosDiff = $this$subtractDurations % nanosPerMilli - other % nanosPerMilli;
            Duration2.Companion companion = Duration2.Companion;
            return Duration2.plus(DurationKt.toDuration(millisDiff, DurationUnit.MILLISECONDS), DurationKt.toDuration(nanosDiff, DurationUnit.NANOSECONDS));
        }
        Duration2.Companion companion = Duration2.Companion;
        return DurationKt.toDuration(result, DurationUnit.NANOSECONDS);
    }

    /**
     * Equal infinities cancel to zero; any other infinite other gives its negation.
     */
    public static final long subtractChecked(long $this$subtractChecked, long other) {
        if ((other - 1L | 1L) == Long.MAX_VALUE) {
            if ($this$subtractChecked == other) {
                return Duration2.Companion.getZero();
            }
            return Duration2.negate(DurationKt.toDuration(other, DurationUnit.DAYS));
        }
        if (($this$subtractChecked - 1L | 1L) == Long.MAX_VALUE) {
            return DurationKt.toDuration($this$subtractChecked, DurationUnit.DAYS);
        }
        return DurationArithmeticKt.subtractDurationsSlow($this$subtractChecked, other);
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
