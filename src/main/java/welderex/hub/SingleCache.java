/*
 * Subscribes to the wrapped source when the first observer arrives and replays its single outcome
 * to observers. Observers live in a copy-on-write array that is replaced by compare-and-set. When
 * the source signals, the array is swapped for the TERMINATED sentinel and each entry not yet
 * disposed is notified. Later subscribers cannot add themselves and instead get the stored error
 * or value directly. Each entry is an AtomicBoolean disposal flag that takes itself out of the
 * array when disposed.
 */
package welderex.hub;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleCache<T> extends Single<T> implements SingleObserver<T> {
    final AtomicInteger wip;

    final AtomicReference<ObserverEntry<T>[]> observers;

    final SingleSource<? extends T> source;

    Throwable error;
    T value;

    /**
     * EMPTY and TERMINATED are distinct zero-length arrays compared by identity, so only
     * TERMINATED means the outcome has arrived.
     */
    @SuppressWarnings("unchecked")
    static final ObserverEntry[] EMPTY = new ObserverEntry[0];

    @SuppressWarnings("unchecked")
    static final ObserverEntry[] TERMINATED = new ObserverEntry[0];

    @SuppressWarnings("unchecked")
    public SingleCache(SingleSource<? extends T> source) {
        this.source = source;
        this.wip = new AtomicInteger();
        this.observers = new AtomicReference<ObserverEntry<T>[]>(EMPTY);
    }
    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        ObserverEntry<T> entry = new ObserverEntry<T>(observer, this);
        observer.onSubscribe(entry);
        // Adding fails only once the source has signalled, which sends this observer to the replay
        // branch below.
        if (add(entry)) {
            if (entry.isDisposed()) {
                remove(entry);
            }
            //这一句保证只有第一个订阅者订阅时才会触发和注册给source
            if (wip.getAndIncrement() == 0) {
                source.subscribe(this);
            }
        } else {
            Throwable e = error;
            if (e != null) {
                observer.onError(e);
            } else {
                observer.onSuccess(value);
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        error = e;
        // getAndSet hands back the current observers and blocks further adds in one step, so each
        // entry is notified either here or by the replay in subscribeActual, never both.
        for (ObserverEntry<T> entry : observers.getAndSet(TERMINATED)) {
            if (!entry.isDisposed()) {
                entry.observer.onError(e);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // nothing to do here
    }

    @Override
    public void onSuccess(T t) {
        value = t;
        for (ObserverEntry<T> entry : observers.getAndSet(TERMINATED)) {
            if (!entry.isDisposed()) {
                entry.observer.onSuccess(t);
            }
        }
    }

    boolean add(ObserverEntry<T> entry) {
        for (;;) {
            ObserverEntry<T>[] a = observers.get();
            if (a == TERMINATED) {
                return false;
            }
            int n = a.length;

            @SuppressWarnings("unchecked")
            ObserverEntry<T>[] b = new ObserverEntry[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = entry;

            // A failed compare-and-set means another thread replaced the array, so the loop
            // retries with a fresh copy.
            if (observers.compareAndSet(a, b)) {
                return true;
            }
        }
    }
    void remove(ObserverEntry<T> entry) {
        for (;;) {
            ObserverEntry<T>[] a = observers.get();
            int n = a.length;
            // A zero-length array covers both EMPTY and TERMINATED, so a removal after the outcome
            // arrived leaves TERMINATED in place.
            if (n == 0) {
                return;
            }

            // Entries are matched by identity. For example, removing e1 from [e0, e1, e2] gives j
            // = 1: e0 is copied, then e2 is moved into index 1.
            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == entry) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            ObserverEntry<T>[] b;
            if (n == 1) {
                b = (ObserverEntry<T>[])EMPTY;
            } else {
                b = new ObserverEntry[n - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }

            if (observers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    static final class ObserverEntry<T>
            extends AtomicBoolean
            implements Disposable {


        private static final long serialVersionUID = 7514387411091976596L;

        final SingleObserver<? super T> observer;

        final SingleCache<T> parent;

        ObserverEntry(SingleObserver<? super T> observer, SingleCache<T> parent) {
            this.observer = observer;
            this.parent = parent;
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            // Only the first dispose flips the flag and removes the entry, and later calls do
            // nothing.
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }
    }
}
