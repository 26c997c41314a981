/*
 * Collects primitive longs into a fixed-capacity array, using Kotlin's PrimitiveSpreadBuilder to
 * track the write position and build the result.
 */
package welderex.hub;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PrimitiveSpreadBuilder;
import org.jetbrains.annotations.NotNull;

public final class LongArrayList extends PrimitiveSpreadBuilder<long[]>{

    @NotNull
    private final long[] values;

    public LongArrayList(int capacity) {
        super(capacity);
        this.values = new long[capacity];
    }

    /**
     * The builder's position is the next free slot; adding past the constructor capacity throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void add(long number) {
        int index = getPosition();
        setPosition(index + 1);
        values[index] = number;
    }

    @Override
    protected int getSize(@NotNull long[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        return array.length;
    }

    @NotNull
    public final long[] toArray() {
        return toArray(values, new long[size()]);
    }
}
