/*
 * Presents a window onto another list without copying it: get maps index i to offset plus i in the
 * backing list, so changes there show through. The window starts with offset 0 and size 0, so
 * setRange must be called before get can return anything.
 */
package welderex.hub;

import kotlin.collections.AbstractList;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import java.util.RandomAccess;

import org.jetbrains.annotations.NotNull;

public final class SubList<E> extends AbstractList<E> implements RandomAccess {
    @NotNull
    private final List<E> backingList;
    private int offset;
    private int size;

    public final void setRange(int fromIndex, int toIndex) {
        Companion.checkRangeIndexes$kotlin_stdlib(fromIndex, toIndex, this.backingList.size());
        this.offset = fromIndex;
        this.size = toIndex - fromIndex;
    }

    @Override
    public int getSize() {
        return this.size;
    }


    @Override
    public E get(int index) {
        Companion.checkElementIndex$kotlin_stdlib(index, this.size);
        return this.backingList.get(this.offset + index);


    }

    public SubList(@NotNull List<? extends E> list) {
        super();
        Intrinsics.checkNotNullParameter(list, "list");
        this.backingList = (List<E>) list;
    }
}
