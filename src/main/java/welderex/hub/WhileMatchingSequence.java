package welderex.hub;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lazy Kotlin Sequence that yields elements of a wrapped sequence from the start up to, but not
 * including, the first one the predicate rejects. Each call to iterator opens a fresh iterator on
 * the wrapped sequence and reads one element ahead at a time through computeNext. A three-valued
 * state lets hasNext be called repeatedly without consuming more elements.
 */
public final class WhileMatchingSequence<T> implements Sequence<T> {

   @NotNull
   private final Sequence<T> sequence;

   @NotNull
   private final Function1<T, Boolean> predicate;

   public WhileMatchingSequence(@NotNull Sequence<? extends T> sequence, @NotNull Function1<? super T, Boolean> predicate) {
      super();
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      Intrinsics.checkNotNullParameter(predicate, "predicate");
      this.sequence = (Sequence<T>) sequence;
      this.predicate = (Function1<T , Boolean>) predicate;
   }

   /**
    * Static accessors through which the inner iterator class reads the outer fields.
    */
   public static final Function1 getPredicate(WhileMatchingSequence owner) {
      return owner.predicate;
   }

   public static final Sequence getSequence(WhileMatchingSequence owner) {
      return owner.sequence;
   }

   @NotNull
   @Override
   public Iterator<T> iterator() {

      final class WhileMatchingIterator implements Iterator<T> , MarkerInterface{
         @NotNull
         private final Iterator<T> iterator = getSequence(WhileMatchingSequence.this).iterator();

         @Nullable
         private T item;

         // -1 -> next item not computed yet
         // 0 -> no more items
         // 1 -> item is ready
         private int state = -1;

         // Stops at the first element that does not match the predicate.
         private final void computeNext() {
            if (this.iterator.hasNext()) {
               T element = this.iterator.next();
               // The first rejected element is consumed from the wrapped iterator and dropped, and
               // state then stays 0, so iteration ends for good even if later elements would
               // match; for example 1, 2, 5, 3 with x < 4 yields 1, 2.
               if (((Boolean) getPredicate(WhileMatchingSequence.this).invoke(element)).booleanValue() == true) {
                  this.state = 1;
                  this.item = element;
                  return;
               }
            }
            this.state = 0;
         }

         @Override
         public boolean hasNext() {
            // Calling hasNext repeatedly computes at most one element until next consumes it.
            if (this.state == -1) {
               this.computeNext();
            }
            return this.state == 1;
         }

         @Override
         public T next() {
            if (this.state == -1) {
               this.computeNext();
            }
            // Reached after the wrapped iterator runs out or an element is rejected; next then
            // throws rather than returning a stale item.
            if (this.state == 0) {
               throw new NoSuchElementException();
            }
            T result = this.item;
            // Clearing item drops the reference, and resetting state to -1 makes the next hasNext
            // or next read a fresh element.
            this.item = null;
            this.state = -1;
            return result;
         }

         @Override
         public void remove() {
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         }
      };

      return new WhileMatchingIterator();
   }
}
