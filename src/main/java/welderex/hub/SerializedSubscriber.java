/*
 * Wraps a Subject so that concurrent onSubscribe, onNext, onError and onComplete calls reach it
 * one at a time. A thread that finds no emission running claims the emitting flag and calls
 * downstream directly. A thread that finds one running wraps its signal with NotificationLite,
 * adds it to the shared queue and returns, and the emitting thread replays that queue in
 * drainLoop. Queries and subscriptions go straight to the wrapped Subject.
 */
package welderex.hub;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subjects.Subject;
import io.reactivex.internal.util.NotificationLite;

/**
 * Serializes signals to downstream: one thread emits at a time, while others queue their signals
 * for that emitter to drain. After a terminal signal, later signals are dropped and later errors
 * go to RxJavaPlugins.
 */
final class SerializedSubscriber<T> extends Subject<T> implements AppendOnlyLinkedArrayList.NonThrowingPredicate<Object> {

    final Subject<T> downstream;

    /**
     * Volatile so the quick checks outside the lock see termination; each is checked again under
     * the lock.
     */
    volatile boolean done;

    /**
     * Guarded by this, like emitting; null when no signal is waiting.
     */
    AppendOnlyLinkedArrayList<Object> queue;
    boolean emitting;

    SerializedSubscriber(Subject<T> downstream) {
        this.downstream = downstream;
    }

    /**
     * Takes the queue under the lock and replays it outside, so other threads can keep queueing.
     * The loop ends only on finding no queue, clearing emitting in the same locked step so no
     * signal is left waiting.
     */
    void drainLoop() {
        for (; ; ) {
            AppendOnlyLinkedArrayList<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            q.forEachWhile(this);
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        // A completion arriving during another emission goes behind the values already queued, so
        // they are delivered first.
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;

            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }

            emitting = true;
        }
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                done = true;
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    // setFirst puts the error in the queue's first slot, so the draining thread
                    // meets it first and stops there; values queued before it are not delivered.
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                reportError = false;
                emitting = true;
            }
        }

        if (reportError) {
            RxJavaPlugins.onError(t);
            return;
        }

        downstream.onError(t);
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);

        drainLoop();
    }

    @Override
    public void onSubscribe(Disposable d) {
        boolean cancel;
        // A subscription arriving after termination is disposed at once instead of being passed
        // on.
        if (done) {
            cancel = true;
        } else {
            synchronized (this) {
                if (done) {
                    cancel = true;
                } else {
                    if (emitting) {
                        AppendOnlyLinkedArrayList<Object> q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList<>(4);
                            queue = q;
                        }
                        q.add(NotificationLite.disposable(d));
                        return;
                    }
                    emitting = true;
                    cancel = false;
                }
            }
        }
        if (cancel) {
            d.dispose();
        } else {
            downstream.onSubscribe(d);

            drainLoop();
        }
    }

    @Override
    public boolean hasObservers() {
        return downstream.hasObservers();
    }

    @Override
    public boolean hasComplete() {
        return downstream.hasComplete();
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        downstream.subscribe(observer);
    }

    /**
     * Replay step for drainLoop: acceptFull delivers one queued signal downstream and returns true
     * for a terminal one, which stops forEachWhile.
     */
    @Override
    public boolean test(Object o) {
        return NotificationLite.acceptFull(o, downstream);
    }

    @Override
    public Throwable getThrowable() {
        return downstream.getThrowable();
    }

    @Override
    public boolean hasThrowable() {
        return downstream.hasThrowable();
    }
}
