package welderex.hub;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.NotNull;

public final class CoroutineUtilKt
{
    @SinceKotlin(version = "1.3")
    @NotNull
    public static final <T> Continuation<T> createProbe(@NotNull Continuation<? super T> completion)
    {
        Intrinsics.p(completion, "completion");
        return (Continuation<T>)completion;
    }

    @SinceKotlin(version = "1.3")
    public static final void markResumed(@NotNull Continuation<?> frame)
    {
        Intrinsics.p(frame, "frame");
    }

    @SinceKotlin(version = "1.3")
    public static final void markSuspended(@NotNull Continuation<?> frame)
    {
        Intrinsics.p(frame, "frame");
    }

}
