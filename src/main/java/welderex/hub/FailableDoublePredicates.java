/*
 * Static helpers that build Commons Lang FailableDoublePredicate combinations. and, or and negate
 * return lambdas that call the matching test method on each evaluation, while truePredicate and
 * falsePredicate return the library's constant predicates.
 */
package welderex.hub;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoublePredicate;

public final class FailableDoublePredicates<E extends Throwable> {

    static {
        FailableDoublePredicate predicate = FailableDoublePredicate.FALSE;
    }

    public static FailableDoublePredicate and(FailableDoublePredicate left, FailableDoublePredicate right) {
        // Only right is checked eagerly; a null left fails only when the combined predicate is
        // tested.
        Objects.requireNonNull(right);
        return value -> testAnd(left, right, value);
    }

    public static <E extends Throwable> FailableDoublePredicate<E>  falsePredicate() {
        return FailableDoublePredicate.FALSE;
    }

    /**
     * Ignores the value and always returns false.
     */
    public static boolean testFalse(double value) throws Throwable {
        return false;
    }

    public static boolean testAnd(FailableDoublePredicate left, FailableDoublePredicate right, double value) throws Throwable {
        // Short-circuits: when left returns false, right is not evaluated and so cannot throw.
        return left.test(value) && right.test(value);
    }

    public static boolean testNegate(FailableDoublePredicate p, double value) throws Throwable {
        return !p.test(value);
    }

    public static boolean testOr(FailableDoublePredicate left, FailableDoublePredicate right, double value) throws Throwable {
        // Short-circuits: right runs only when left returns false.
        return left.test(value) || right.test(value);
    }

    public static <E extends Throwable> FailableDoublePredicate<E> truePredicate() {
        return FailableDoublePredicate.TRUE;
    }

    public static boolean testTrue(double value) throws Throwable {
        return true;
    }

    public static FailableDoublePredicate or(FailableDoublePredicate left, FailableDoublePredicate right) {
        Objects.requireNonNull(right);
        return value -> testOr(left, right, value);
    }

    public static FailableDoublePredicate negate(FailableDoublePredicate p) {
        return value -> testNegate(p, value);
    }
}
