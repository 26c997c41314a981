/*
 * Builds a synthetic stack-trace frame named tag + "." + label, with method "_" and the file and
 * line of the throwable's first frame.
 */
package welderex.hub;

import org.jetbrains.annotations.NotNull;

public final class CoroutineTraces {
    @NotNull
    private static final String coroutineTag = "_COROUTINE";

    public static final StackTraceElement createStackTraceElement(Throwable startFrame, String label) {
        return buildStackTraceElement(startFrame, label);
    }

    private static final StackTraceElement buildStackTraceElement(Throwable throwable, String label) {
        // An empty stack trace makes index 0 throw ArrayIndexOutOfBoundsException.
        StackTraceElement raw = throwable.getStackTrace()[0];
        return new StackTraceElement(coroutineTag + "." + label, "_", raw.getFileName(), raw.getLineNumber());
    }

    @NotNull
    public static final String getCoroutineTag() {
        return coroutineTag;
    }

}
