/*
 * Singleton FailableLongUnaryOperator, reached through INSTANCE because the constructor is
 * private, whose applyAsLong returns its operand unchanged through the library identity operator:
 * 42 yields 42.
 */
package welderex.hub;

import org.apache.commons.lang3.function.FailableLongUnaryOperator;

public final class IdentityLongOperator implements FailableLongUnaryOperator {

    public static final IdentityLongOperator INSTANCE = new IdentityLongOperator();

    private IdentityLongOperator() {
    }

    /**
     * andThen and compose rely on the interface's default chaining.
     */
    @Override
    public FailableLongUnaryOperator andThen(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperator.super.andThen(operator);
    }

    @Override
    public final long applyAsLong(long operand) throws Throwable {
        return FailableLongUnaryOperator.identity().applyAsLong(operand);
    }

    @Override
    public FailableLongUnaryOperator compose(FailableLongUnaryOperator operator) {
        return FailableLongUnaryOperator.super.compose(operator);
    }
}
