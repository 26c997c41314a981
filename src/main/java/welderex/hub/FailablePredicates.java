/*
 * Static helpers that build and combine commons-lang3 FailableBiPredicate instances. and, or and
 * negate return lambdas that call testAnd, testOr and testNegate, which test the wrapped
 * predicates anew each time the lambda is tested. testAnd and testOr short-circuit like && and ||,
 * so the second predicate is skipped once the first decides the result, and anything either
 * predicate throws propagates unchanged.
 */
package welderex.hub;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiPredicate;

public final class FailablePredicates<T, U, E extends Throwable> {
    static {
        FailableBiPredicate predicate = FailableBiPredicate.FALSE;
    }

    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> truePredicate() {
        return FailableBiPredicate.TRUE;
    }

    public static <T, U, E extends Throwable> FailableBiPredicate<T, U, E> falsePredicate() {
        return FailableBiPredicate.FALSE;
    }

    /**
     * Plain methods shaped like FailableBiPredicate.test, so they can be used as method
     * references; both ignore their arguments.
     */
    public static boolean alwaysTrue(Object object1, Object object2) throws Throwable {
        return true;
    }

    public static boolean alwaysFalse(Object object1, Object object2) throws Throwable {
        return false;
    }

    public static boolean testAnd(FailableBiPredicate left, FailableBiPredicate right, Object object1, Object object2) throws Throwable {
        return left.test(object1, object2) && right.test(object1, object2);
    }

    public static boolean testNegate(FailableBiPredicate predicate, Object object1, Object object2) throws Throwable {
        return !predicate.test(object1, object2);
    }

    public static boolean testOr(FailableBiPredicate left, FailableBiPredicate right, Object object1, Object object2) throws Throwable {
        return left.test(object1, object2) || right.test(object1, object2);
    }

    /**
     * Only other is null-checked here; a null predicate is not noticed until the returned lambda
     * is tested and testAnd calls it.
     */
    public static FailableBiPredicate and(final FailableBiPredicate predicate, final FailableBiPredicate other) {
        Objects.requireNonNull(other);
        return (object1, object2) -> testAnd(predicate, other, object1, object2);
    }

    public static FailableBiPredicate negate(final FailableBiPredicate predicate) {
        return (object1, object2) -> testNegate(predicate, object1, object2);
    }

    public static FailableBiPredicate or(final FailableBiPredicate predicate, final FailableBiPredicate other) {
        Objects.requireNonNull(other);
        return (object1, object2) -> testOr(predicate, other, object1, object2);
    }
}
