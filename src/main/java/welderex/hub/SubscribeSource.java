package welderex.hub;

import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;

/**
 * Source of a single value. The observer passed to subscribe must not be null.
 */
public interface SubscribeSource<T> {
    void subscribe(@NonNull SingleObserver<? super T> observer);
}
