/*
 * Single operator that hands the upstream Disposable to a consumer before the downstream observer
 * sees it. subscribeActual wraps each subscriber in a new DoOnSubscribeObserver, so the done flag
 * belongs to one subscription. Success and error pass straight through unless the consumer failed.
 */
package welderex.hub;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.internal.disposables.EmptyDisposable;

/**
 * Calls a consumer with the Disposable sent through the onSubscribe callback
 * @param <T> the value type
 */
public final class SingleDoOnSubscribe<T> extends Single<T> {

    final SingleSource<T> source;

    final Consumer<? super Disposable> onSubscribe;

    public SingleDoOnSubscribe(SingleSource<T> source, Consumer<? super Disposable> onSubscribe) {
        this.source = source;
        this.onSubscribe = onSubscribe;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> s) {
        source.subscribe(new DoOnSubscribeObserver<>(s, onSubscribe));
    }

    static final class DoOnSubscribeObserver<T> implements SingleObserver<T> {
        final SingleObserver<? super T> downstream;

        final Consumer<? super Disposable> onSubscribe;

        /**
         * Written only when the consumer throws. It is a plain field because upstream signals
         * arrive one at a time.
         */
        boolean done;

        DoOnSubscribeObserver(SingleObserver<? super T> actual,
                              Consumer<? super Disposable> onSubscribe) {
            this.downstream = actual;
            this.onSubscribe = onSubscribe;
        }

        @Override
        public void onSubscribe(Disposable s) {
            try {
                onSubscribe.accept(s);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // Once done is set, later signals from the disposed upstream are suppressed. A
                // success is dropped and an error goes to the global RxJavaPlugins.
                done = true;
                s.dispose();
                // Gives downstream an empty Disposable and then the error, so downstream still
                // sees onSubscribe before its terminal event.
                EmptyDisposable.error(e, downstream);
                return;
            }
            // On the normal path the upstream Disposable is passed on unwrapped, so disposing
            // downstream disposes upstream directly.
            downstream.onSubscribe(s);
        }

        @Override
        public void onSuccess(T value) {
            if (done) {
                return;
            }
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                RxJavaPlugins.onError(e);
                return;
            }

            downstream.onError(e);
        }

    }
}
