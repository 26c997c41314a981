package welderex.hub;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

public final class SingleFromSource<T> extends Single<T> {
    final SubscribeSource<T> source;

    public SingleFromSource(SubscribeSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }
}
