/*
 * Maybe operator that reports whether the source produced a value. Empty completion becomes
 * onSuccess(true), a value becomes onSuccess(false) and is discarded, and errors pass through
 * unchanged.
 */
package welderex.hub;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class SingleIsEmpty<T>
        extends UpstreamMaybe<T, Boolean> {

    public SingleIsEmpty(MaybeSource<T> source) {
        super(source);
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super Boolean> observer) {
        // Each subscriber gets its own IsEmptyObserver, so no state is shared between
        // subscriptions.
        source.subscribe(new IsEmptyObserver<T>(observer));
    }

    static final class IsEmptyObserver<T> implements MaybeObserver<T>, Disposable {

        final MaybeObserver<? super Boolean> downstream;

        Disposable upstream;

        IsEmptyObserver(MaybeObserver<? super Boolean> downstream) {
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
            // Completion without a value means empty, so the downstream never receives onComplete
            // from this operator.
            this.downstream.onSuccess(true);
        }

        @Override
        public void onError(Throwable e) {
            this.downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second upstream Disposable, disposing it and reporting the
            // violation.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                // The downstream disposes through this wrapper, which forwards the call to the
                // upstream.
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            this.downstream.onSuccess(false);
        }
    }
}
