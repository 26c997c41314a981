/*
 * Maybe operator that runs an Action once after the source terminates or the subscriber disposes.
 * subscribeActual wraps each downstream observer in a DoOnDisposeObserver. That observer passes
 * success, error and completion through unchanged and then runs the action. Its AtomicInteger
 * value is the once flag: 0 before the action has run and 1 after.
 */
package welderex.hub;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.annotations.Experimental;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicInteger;

@Experimental
public final class ObservableDoOnDispose<T> extends UpstreamMaybe<T, T> {
    final Action onDispose;

    public ObservableDoOnDispose(MaybeSource<T> source, Action onDispose) {
        super(source);
        this.onDispose = onDispose;
    }

    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        source.subscribe(new DoOnDisposeObserver<T>(observer, onDispose));
    }

    static final class DoOnDisposeObserver<T>
    extends AtomicInteger
    implements MaybeObserver<T>, Disposable {

        private static final long serialVersionUID = 4109457741734051389L;

        final MaybeObserver<? super T> downstream;

        final Action onDispose;

        Disposable upstream;

        DoOnDisposeObserver(MaybeObserver<? super T> actual, Action onDispose) {
            this.downstream = actual;
            this.onDispose = onDispose;
        }

        // Runs the action at most once, whichever of terminate or dispose comes first.
        void runOnDispose() {
            // compareAndSet lets only the first caller through, even when dispose races a terminal
            // signal on another thread.
            if (compareAndSet(0, 1)) {
                try {
                    this.onDispose.run();
                } catch (Throwable e) {
                    // Fatal errors are rethrown; others go to the global RxJava error handler,
                    // because the downstream may already have terminated.
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                }
            }
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
            runOnDispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            // The downstream is signalled before the action runs, so the result reaches it even if
            // the action is slow.
            this.downstream.onComplete();
            runOnDispose();
        }

        @Override
        public void onError(Throwable t) {
            this.downstream.onError(t);
            runOnDispose();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second subscription, disposing it and reporting the protocol
            // violation.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                // The downstream receives this wrapper rather than the upstream, so its dispose
                // calls also trigger the action.
                this.downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            this.downstream.onSuccess(value);
            runOnDispose();
        }
    }
}
