/*
 * Singleton FailableDoublePredicate. test delegates to FailableDoublePredicates.testTrue, and
 * negate, and, and or build combined predicates through the same helper class with this as the
 * left operand.
 */
package welderex.hub;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public final class DoublePredicateWrapper implements FailableDoublePredicate {
    public final static DoublePredicateWrapper instance = new DoublePredicateWrapper();
    private DoublePredicateWrapper() {
    }

    @Override
    public FailableDoublePredicate negate() {
        return FailableDoublePredicates.negate(this);
    }

    @Override
    public FailableDoublePredicate and(FailableDoublePredicate other) {
        return FailableDoublePredicates.and(this, other);
    }

    @Override
    public FailableDoublePredicate or(FailableDoublePredicate other) {
        return FailableDoublePredicates.or(this, other);
    }

    @Override
    public final boolean test(double input) {
        try {
            return FailableDoublePredicates.testTrue(input);
        } catch (Throwable e) {
            // rethrow never returns. Its RuntimeException return type only lets this line compile
            // as a throw, so a checked exception leaves test undeclared.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
