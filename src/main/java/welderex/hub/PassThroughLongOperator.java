/*
 * Provides one shared identity operator for longs: applyAsLong returns its argument unchanged by
 * delegating to FailableLongUnaryOperator.identity(). Any throwable is rethrown unwrapped and
 * unchecked through sneakyThrow, whose generic cast is erased at run time. andThen and compose
 * keep the interface defaults.
 */
package welderex.hub;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public final class PassThroughLongOperator implements FailableLongUnaryOperator {
    public static final PassThroughLongOperator instance = new PassThroughLongOperator();

    private PassThroughLongOperator() {
    }

    @Override
    public FailableLongUnaryOperator andThen(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperator.super.andThen(operator);
    }

    @Override
    public final long applyAsLong(long value) {
        try {
            return FailableLongUnaryOperator.identity().applyAsLong(value);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public FailableLongUnaryOperator compose(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperator.super.compose(operator);
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
