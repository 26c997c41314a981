package welderex.hub;

import io.reactivex.internal.disposables.DisposableHelper;

public final class SingleIsEmpty<T>
        extends UpstreamMaybe<T, Boolean> {

    public SingleIsEmpty(MaybeProducer<T> source) {
        super(source);
    }

    @Override
    protected void subscribeActual(MaybeConsumer<? super Boolean> observer) {
        source.subscribe(new IsEmptyObserver<T>(observer));
    }

    /**
     * Emits true when the source completes empty and false when it yields a value. The value
     * itself is discarded.
     */
    static final class IsEmptyObserver<T> implements MaybeConsumer<T>, DisposableHandle {

        final MaybeConsumer<? super Boolean> downstream;

        DisposableHandle upstream;

        IsEmptyObserver(MaybeConsumer<? super Boolean> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            this.downstream.onSuccess(true);
        }

        @Override
        public void onError(Throwable e) {
            // Errors pass through unchanged and do not count as empty.
            this.downstream.onError(e);
        }

        @Override
        public void onSubscribe(DisposableHandle d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // Any value proves the source non-empty, so false is emitted instead of the value.
            this.downstream.onSuccess(false);
        }
    }
}
