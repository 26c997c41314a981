/*
 * Offers three Continuation helpers whose only work is a non-null check. createProbe hands back
 * the same completion object cast to Continuation<T>, and markResumed and markSuspended do nothing
 * more. A null argument makes Intrinsics.checkNotNullParameter throw an exception that names the
 * parameter.
 */
package welderex.hub;

import kotlin.SinceKotlin;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class CoroutineUtilKt
{
    @SinceKotlin(version = "1.3")
    @NotNull
    public static final <T> Continuation<T> createProbe(@NotNull Continuation<? super T> completion)
    {
        Intrinsics.checkNotNullParameter(completion, "completion");
        return (Continuation<T>)completion;
    }

    @SinceKotlin(version = "1.3")
    public static final void markResumed(@NotNull Continuation<?> frame)
    {
        Intrinsics.checkNotNullParameter(frame, "frame");
    }

    @SinceKotlin(version = "1.3")
    public static final void markSuspended(@NotNull Continuation<?> frame)
    {
        Intrinsics.checkNotNullParameter(frame, "frame");
    }

}
