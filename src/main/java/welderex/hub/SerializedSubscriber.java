package welderex.hub;

import io.reactivex.internal.util.NotificationLite;

/**
 * Serializes signals to downstream: one thread emits at a time, while others queue their signals
 * for that emitter to drain. After a terminal signal, later signals are dropped and later errors
 * go to ErrorHandler.
 */
final class SerializedSubscriber<T> extends FlowableBase<T> implements NotificationBuffer.BufferPredicate<Object> {

    final FlowableBase<T> downstream;

    volatile boolean done;

    NotificationBuffer<Object> queue;
    boolean emitting;

    SerializedSubscriber(FlowableBase<T> downstream) {
        this.downstream = downstream;
    }

    /**
     * The queue is swapped out under the lock and replayed outside it. emitting is cleared in the
     * same lock as the null check, so no signal can be queued without a thread left to drain it.
     */
    void drainLoop() {
        for (; ; ) {
            NotificationBuffer<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // Each buffered item is delivered through test().
            q.forEachWhile(this);
        }
    }

    @Override
    public void onComplete() {
        // Unlocked volatile fast path; rechecked under the lock.
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;

            if (emitting) {
                NotificationBuffer<Object> q = queue;
                if (q == null) {
                    q = new NotificationBuffer<>(4);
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
            ErrorHandler.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                // A second terminal signal goes to the global handler, never downstream.
                reportError = true;
            } else {
                done = true;
                if (emitting) {
                    NotificationBuffer<Object> q = queue;
                    if (q == null) {
                        q = new NotificationBuffer<>(4);
                        queue = q;
                    }
                    q.setFirst(NotificationLite.error(t));
                    return;
                }
                reportError = false;
                emitting = true;
            }
        }

        if (reportError) {
            ErrorHandler.onError(t);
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
                NotificationBuffer<Object> q = queue;
                if (q == null) {
                    q = new NotificationBuffer<>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);

        // Delivers anything other threads queued while downstream.onNext ran.
        drainLoop();
    }

    @Override
    public void onSubscribe(Releasable d) {
        boolean cancel;
        if (done) {
            cancel = true;
        } else {
            synchronized (this) {
                if (done) {
                    cancel = true;
                } else {
                    if (emitting) {
                        NotificationBuffer<Object> q = queue;
                        if (q == null) {
                            q = new NotificationBuffer<>(4);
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
            // A subscription arriving after termination is disposed at once.
            d.dispose();
        } else {
            downstream.onSubscribe(d);

            drainLoop();
        }
    }

    @Override
    public boolean hasValue() {
        return downstream.hasValue();
    }

    @Override
    public boolean hasComplete() {
        return downstream.hasComplete();
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        downstream.subscribe(observer);
    }

    @Override
    public boolean test(Object o) {
        return NotificationLite.acceptFull(o, downstream);
    }

    @Override
    public Throwable getError() {
        return downstream.getError();
    }

    @Override
    public boolean hasError() {
        return downstream.hasError();
    }
}
