/*
 * Turns a SingleSource into a Single by handing each subscriber straight to the source, with
 * nothing cached.
 */
package welderex.hub;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleObserver;

public final class SingleFromSource<T> extends Single<T> {
    final SingleSource<T> source;

    public SingleFromSource(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }
}
