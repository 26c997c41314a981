/*
 * Runs several Completable sources at once and completes when all have completed, or fails on the
 * first error. subscribeActual subscribes each source in turn to one shared ConcatObserver, whose
 * counter and once flag pick the single terminal signal, and the CompositeDisposable handed
 * downstream cancels every inner subscription.
 */
package welderex.hub;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class CompletableSequence extends Completable {
    final CompletableSource[] sources;

    public CompletableSequence(CompletableSource[] sources) {
        this.sources = sources;
    }

    @Override
    public void subscribeActual(CompletableObserver s) {
        CompositeDisposable set = new CompositeDisposable();
        AtomicBoolean once = new AtomicBoolean();
        // The counter starts one above the source count and the onComplete after the loop releases
        // the extra count, so downstream cannot complete while sources are still being subscribed;
        // 3 sources start it at 4, and an empty array completes at once.
        CompletableSequence.ConcatObserver o = new CompletableSequence.ConcatObserver(s, once, set, this.sources.length + 1);
        s.onSubscribe(set);
        CompletableSource[] array = this.sources;
        int length = array.length;

        for(int index = 0; index < length; ++index) {
            CompletableSource c = array[index];
            // Stops subscribing once an error or the downstream has disposed the set.
            if (set.isDisposed()) {
                return;
            }

            if (c == null) {
                set.dispose();
                o.onError(new NullPointerException("A completable source is null"));
                return;
            }

            c.subscribe(o);
        }

        o.onComplete();
    }

    static final class ConcatObserver extends AtomicInteger implements CompletableObserver {
        private static final long serialVersionUID = -8360547806504310570L;
        final CompletableObserver downstream;
        final AtomicBoolean once;
        final CompositeDisposable set;

        ConcatObserver(CompletableObserver actual, AtomicBoolean once, CompositeDisposable set, int wips) {
            this.downstream = actual;
            this.once = once;
            this.set = set;
            this.lazySet(wips);
        }

        @Override
        public void onSubscribe(Disposable d) {
            this.set.add(d);
        }

        @Override
        public void onError(Throwable e) {
            this.set.dispose();
            // Only the first terminal event reaches downstream; later errors go to the global
            // RxJava error handler.
            if (this.once.compareAndSet(false, true)) {
                this.downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }

        }

        @Override
        public void onComplete() {
            if (this.decrementAndGet() == 0 && this.once.compareAndSet(false, true)) {
                this.downstream.onComplete();
            }

        }
    }
}
