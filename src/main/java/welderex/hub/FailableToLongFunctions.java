/*
 * Supplies Commons Lang's no-op FailableToLongFunction, plus a static applyAsLong that ignores its
 * argument and always returns 0.
 */
package welderex.hub;

import org.apache.commons.lang3.function.FailableToLongFunction;

public final class FailableToLongFunctions<T, E extends Throwable> {

    static {
        FailableToLongFunction function = FailableToLongFunction.NOP;
    }

    public static long applyAsLong(Object object) throws Throwable {
        return 0L;
    }

    public static <T, E extends Throwable> FailableToLongFunction<T, E>  nopFunction() {
        return FailableToLongFunction.NOP;
    }
}
