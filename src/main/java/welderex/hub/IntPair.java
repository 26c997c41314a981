/*
 * Immutable pair of two ints, equal when both parts match; final methods keep subclasses from
 * changing equality or hashing.
 */
package welderex.hub;

public class IntPair {
    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntPair)) {
            return false;
        }

        IntPair p = (IntPair) o;

        return (((p.first == first) && (p.second == second)));
    }

    public final int getSecond() {
        return second;
    }

    public final int getFirst() {
        return first;
    }

    @Override
    public final int hashCode() {
        // XOR of both parts: equal pairs hash alike, but (1,2) and (2,1) both give 3 and every
        // (n,n) gives 0.
        return (first ^ second);
    }

    @Override
    public final String toString() {
        return (first + "(" + second + ")");
    }
}
