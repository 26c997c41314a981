/*
 * Formats doubles as plain decimal text with HALF_UP rounding and no grouping separators.
 * formatDouble pads to an exact number of fraction digits and reuses one DecimalFormat per thread
 * for 0 to 3 decimals, because DecimalFormat instances are not thread-safe. formatDecimals builds
 * a fresh format on each call and drops trailing zeros.
 */
package welderex.hub;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class DecimalFormats {

    private static final boolean DEBUG_ENABLED = false;

    /**
     * Caches cover decimal counts 0 through 3; larger counts build a new DecimalFormat on every
     * call.
     */
    private static final int CACHE_MAX_SIZE = 4;
    @NotNull
    private static final ThreadLocal<DecimalFormat>[] formatCache;

    static {
        ThreadLocal<DecimalFormat>[] locals = new ThreadLocal[CACHE_MAX_SIZE];
        for (int i = 0; i < CACHE_MAX_SIZE; i++) {
            locals[i] = new ThreadLocal<>();
        }
        formatCache = locals;
    }

    private static final DecimalFormat createFormat(int decimals) {
        // Pattern "0" gives at least one integer digit, no grouping and no fraction digits until
        // they are raised below.
        DecimalFormat df = new DecimalFormat("0");
        if (decimals > 0) {
            // Raising the minimum also lifts the maximum, so the output has exactly this many
            // digits: 0.125 with 2 gives "0.13", and 2.5 with 2 gives "2.50".
            df.setMinimumFractionDigits(decimals);
        }
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df;
    }

    /**
     * Returns string representation for the given {@code double} value
     * with specified number of decimals
     */
    public static final String formatDouble(double value, int decimals) {
        DecimalFormat format;
        if (decimals < formatCache.length) {
            ThreadLocal<DecimalFormat> cache = formatCache[decimals];
            DecimalFormat f1 = cache.get();
            // The first call on each thread for this decimal count creates the format and stores
            // it.
            if (f1 == null) {
                f1 = createFormat(decimals);
                cache.set(f1);
            } else {
                Intrinsics.checkNotNullExpressionValue(f1, "get() ?: default().also(this::set)");
            }
            format = f1;
        } else {
            format = createFormat(decimals);
        }
        String formatted = format.format(value);
        Intrinsics.checkNotNullExpressionValue(formatted, "format.format(value)");

        return formatted;
    }

    /**
     * Returns string representation for the given {@code double} with
     * at most the given number of decimals.
     */
    public static final String formatDecimals(double value, int decimals) {
        DecimalFormat d = createFormat(0);
        // The minimum stays 0, so trailing zeros vanish: 2.5 with 2 gives "2.5", and 2.0 gives
        // "2".
        d.setMaximumFractionDigits(decimals);
        String formatted = d.format(value);
        Intrinsics.checkNotNullExpressionValue(formatted, "createFormatForDecimals(\u2026 }\n        .format(value)");
        return formatted;
    }

    /**
     * Always returns false, since the flag is a compile-time constant.
     */
    public static final boolean isEnabled() {
        return DEBUG_ENABLED;
    }
}
