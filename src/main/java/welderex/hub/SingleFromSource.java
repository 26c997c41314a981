package welderex.hub;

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
