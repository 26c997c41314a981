/*
 * Converts between Kotlin's long-encoded duration and java.time.Duration. One direction splits the
 * value into whole seconds plus a nanosecond part; the other direction sums the two parts.
 */
package welderex.hub;

import kotlin.jvm.internal.Intrinsics;
import java.time.Duration;

import kotlin.SinceKotlin;
import kotlin.WasExperimental;
import kotlin.internal.InlineOnly;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;
import kotlin.time.ExperimentalTime;

public final class DurationJvmKt {
    @SinceKotlin(
            version = "1.6"
    )
    @WasExperimental(
            markerClass = {ExperimentalTime.class}
    )
    @InlineOnly
    private static final Duration toJavaDuration(long duration) {
        // Duration2 splits the long into whole seconds and a nanosecond part, and ofSeconds adds
        // that part back onto the seconds.
        Duration javaDuration = Duration.ofSeconds(Duration2.wholeSeconds(duration), Duration2.nanosComponent(duration));
        Intrinsics.checkNotNullExpressionValue(javaDuration, "toJavaDuration-LRDsOJo");
        return javaDuration;
    }

    @SinceKotlin(
            version = "1.6"
    )
    @WasExperimental(
            markerClass = {ExperimentalTime.class}
    )
    @InlineOnly
    private static final long toKotlinDuration(Duration duration) {
        Intrinsics.checkNotNullParameter(duration, "<this>");
        // getSeconds is floored and getNano is never negative, so -0.5 s arrives as -1 s plus
        // 500000000 ns, and the sum restores -0.5 s.
        return Duration2.plus(DurationKt.toDuration(duration.getSeconds(), DurationUnit.SECONDS), DurationKt.toDuration(duration.getNano(), DurationUnit.NANOSECONDS));
    }
}
