package welderex.hub;

import java.time.Duration;

import kotlin.SinceKotlin;
import kotlin.WasExperimental;
import kotlin.internal.InlineOnly;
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
        // Splits into whole seconds plus a nanosecond part, e.g. 1.5 s gives Duration.ofSeconds(1,
        // 500000000).
        Duration javaDuration = Duration.ofSeconds(KotlinDuration.wholeSeconds(duration), KotlinDuration.nanosComponent(duration));
        KotlinIntrinsics.checkValueNotNull(javaDuration, "toJavaDuration-LRDsOJo");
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
        KotlinIntrinsics.checkParameterNotNull(duration, "<this>");
        // getNano is always 0..999999999. A negative Java Duration therefore carries its sign in
        // getSeconds, and the sum restores it.
        return KotlinDuration.plus(DurationKt.longToDuration(duration.getSeconds(), DurationUnit.SECONDS), DurationKt.intToDuration(duration.getNano(), DurationUnit.NANOSECONDS));
    }
}
