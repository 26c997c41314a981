/*
 * Exposes the Commons Lang no-op int-to-double function: nop() returns the shared NOP instance,
 * and nopApplyAsDouble gives 0.0 for any input.
 */
package welderex.hub;

import org.apache.commons.lang3.function.FailableIntToDoubleFunction;

public final class FailableIntToDoubleFunctions<E extends Throwable> {
    static {
        FailableIntToDoubleFunction NOP = FailableIntToDoubleFunction.NOP;
    }

    public static double nopApplyAsDouble(int value) throws Throwable {
        return 0.0D;
    }

    public static <E extends Throwable> FailableIntToDoubleFunction<E> nop() {
        return FailableIntToDoubleFunction.NOP;
    }
}
