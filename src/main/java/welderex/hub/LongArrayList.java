package welderex.hub;

import org.jetbrains.annotations.NotNull;

public final class LongArrayList extends GrowableArray<long[]>{

    @NotNull
    private final long[] values;

    /**
     * values is allocated once here; add writes straight into it, so the number of adds must stay
     * within capacity.
     */
    public LongArrayList(int capacity) {
        super(capacity);
        this.values = new long[capacity];
    }

    public final void add(long number) {
        int index = getPosition();
        setPosition(index + 1);
        values[index] = number;
    }

    @Override
    protected int getSize(@NotNull long[] array) {
        KotlinIntrinsics.checkParameterNotNull(array, "<this>");
        return array.length;
    }

    @NotNull
    public final long[] toArray() {
        // Copies only the first size() values.
        return copyTo(values, new long[size()]);
    }
}
