/*
 * Maybe operator that lets a consumer observe each success value after downstream has received it.
 * The observer sits between the source and downstream and is itself the Disposable handed down, so
 * dispose and isDisposed reach the upstream it stored. Error and completion pass through without
 * calling the consumer.
 */
package welderex.hub;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.annotations.Experimental;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Calls a consumer with the success value of onSuccess events.
 *
 * @param <T> the value type
 */
@Experimental
public final class SingleDoOnSuccess<T> extends UpstreamMaybe<T, T> {

    final Consumer<? super T> onSuccess;

    public SingleDoOnSuccess(MaybeSource<T> source, Consumer<? super T> onSuccess) {
        super(source);
        this.onSuccess = onSuccess;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> s) {
        source.subscribe(new DoOnSuccessObserver<>(s, onSuccess));
    }

    static final class DoOnSuccessObserver<T> implements MaybeObserver<T>, Disposable {
        final MaybeObserver<? super T> downstream;

        final Consumer<? super T> onSuccess;

        /**
         * Set once in onSubscribe; dispose and isDisposed read it.
         */
        Disposable upstream;

        DoOnSuccessObserver(MaybeObserver<? super T> actual, Consumer<? super T> onSuccess) {
            this.downstream = actual;
            this.onSuccess = onSuccess;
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
        public void onSubscribe(Disposable d) {
            // validate accepts d only while no upstream is stored. A repeated onSubscribe is
            // rejected and disposed, so downstream receives onSubscribe once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                // this is passed instead of d, so downstream disposal goes through this observer.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // Downstream is signalled before the consumer runs. An exception from the consumer can
            // no longer reach downstream and goes to the global RxJavaPlugins.
            downstream.onSuccess(value);

            try {
                onSuccess.accept(value);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

    }

}
