/*
 * Lazy Kotlin Sequence that pairs the elements of two sequences by position and maps each pair
 * through transform. Each iterator() call opens fresh iterators on both sources and stops when the
 * shorter one runs out: zipping [1, 2, 3] with ["a", "b"] yields two results. The static access$
 * methods let the nested iterator class read the private fields.
 */
package welderex.hub;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class ZipSequence<T1, T2, V>
implements Sequence<V> {
    @NotNull
    private final Sequence<T1> sequence1;
    @NotNull
    private final Sequence<T2> sequence2;
    @NotNull
    private final Function2<T1, T2, V> transform;

    public ZipSequence(@NotNull Sequence<? extends T1> sequence1, @NotNull Sequence<? extends T2> sequence2, @NotNull Function2<? super T1, ? super T2, ? extends V> transform) {
        // Null arguments are rejected here, before any field is set.
        Intrinsics.checkNotNullParameter(sequence1, "sequence1");
        Intrinsics.checkNotNullParameter(sequence2, "sequence2");
        Intrinsics.checkNotNullParameter(transform, "transform");
        // Unchecked casts drop the wildcards; the fields are only read from, never written into,
        // so the narrower types are not violated.
        this.sequence1 = (Sequence<T1>) sequence1;
        this.sequence2 = (Sequence<T2>) sequence2;
        this.transform = (Function2<T1, T2, V>) transform;
    }

    public static final Sequence access$getSequence1$p(ZipSequence $this) {
        return $this.sequence1;
    }

    public static final Sequence access$getSequence2$p(ZipSequence $this) {
        return $this.sequence2;
    }

    public static final Function2 access$getTransform$p(ZipSequence $this) {
        return $this.transform;
    }

    @Override
    @NotNull
    public Iterator<V> iterator() {
        final class ZipIterator implements Iterator<V>, MarkerInterface {
            @NotNull
            private final Iterator<T1> iterator1 = ZipSequence.access$getSequence1$p(ZipSequence.this).iterator();
            @NotNull
            private final Iterator<T2> iterator2 = ZipSequence.access$getSequence2$p(ZipSequence.this).iterator();

            ZipIterator() {
            }

            @NotNull
            public final Iterator<T1> getIterator1() {
                return this.iterator1;
            }

            @NotNull
            public final Iterator<T2> getIterator2() {
                return this.iterator2;
            }

            @Override
            public boolean hasNext() {
                // iterator1 is checked first; when it is exhausted, iterator2.hasNext is not
                // called.
                return this.iterator1.hasNext() && this.iterator2.hasNext();
            }

            @Override
            public V next() {
                // Advances iterator1 before iterator2. Calling next past the shorter end fails in
                // the exhausted iterator's next, and iterator1 may already have advanced by then.
                return (V) ZipSequence.access$getTransform$p(ZipSequence.this).invoke(this.iterator1.next(), this.iterator2.next());
            }

            @Override
            public void remove() {
                // Removal is always refused, whatever the source sequences support.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
        return new ZipIterator();
    }
}
