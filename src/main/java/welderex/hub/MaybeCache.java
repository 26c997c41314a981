/*
 * A Maybe that subscribes to its upstream source at most once, on the first subscriber still live
 * after onSubscribe, then replays the cached success, error or completion to every later
 * subscriber. subscribeActual registers each observer in a copy-on-write array held in observers;
 * upstream signals come back through this class's own MaybeObserver methods, which swap that array
 * for the TERMINATED marker and deliver to each observer not yet disposed. Subscribers arriving
 * after that find add failing and are served from the value and error fields.
 */
package welderex.hub;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.disposables.Disposable;
import java.util.concurrent.atomic.AtomicReference;

public final class MaybeCache<T> extends Maybe<T> implements MaybeObserver<T> {
    /**
     * EMPTY and TERMINATED are both empty arrays but different objects, and the code tells them
     * apart only by identity (==), so neither may be swapped for another empty array.
     */
    static final CacheDisposable[] EMPTY = new CacheDisposable[0];
    static final CacheDisposable[] TERMINATED = new CacheDisposable[0];
    /**
     * Written by onError before observers is swapped to TERMINATED; a late subscriber reads it
     * only after add sees TERMINATED, so the atomic swap orders the write before the read.
     */
    Throwable error;
    /**
     * A null value after termination means completion without a value, which is why
     * subscribeActual sends onComplete when both fields are null.
     */
    T value;
    final AtomicReference<MaybeSource<T>> source;
    final AtomicReference<CacheDisposable<T>[]> observers;

    /**
     * Per-subscriber handle whose reference value is the parent cache; dispose clears it, so
     * isDisposed is just a null check.
     */
    static final class CacheDisposable<T> extends AtomicReference<MaybeCache<T>> implements Disposable {
        private static final long serialVersionUID = -5791853038359966195L;
        final MaybeObserver<? super T> downstream;

        CacheDisposable(MaybeObserver<? super T> actual, MaybeCache<T> parent) {
            super(parent);
            this.downstream = actual;
        }

        public boolean isDisposed() {
            return get() == null;
        }

        public void dispose() {
            // getAndSet(null) lets only the first dispose call reach remove, even if several
            // threads dispose at once.
            MaybeCache<T> p = (MaybeCache) getAndSet(null);
            if (p != null) {
                p.remove(this);
            }
        }
    }

    public MaybeCache(MaybeSource<T> source) {
        this.source = new AtomicReference(source);
        this.observers = new AtomicReference(EMPTY);
    }


    /**
     * Builds an array one longer with inner at the end and retries if another thread changed
     * observers meanwhile. Returns false once terminated, telling the caller to replay cached
     * results instead.
     */
    boolean add(CacheDisposable<T> inner) {
        CacheDisposable[] old;
        CacheDisposable[] b;
        do {
            old = (CacheDisposable[]) this.observers.get();
            if (old == TERMINATED) {
                return false;
            }
            int len = old.length;
            b = new CacheDisposable[(len + 1)];
            System.arraycopy(old, 0, b, 0, len);
            b[len] = inner;
        } while (!this.observers.compareAndSet(old, b));
        return true;
    }


    /**
     * Removes the first entry identical to inner, retrying on contention; an empty array,
     * TERMINATED included, or an absent inner leaves observers unchanged.
     */
    void remove(CacheDisposable<T> inner) {
        CacheDisposable[] old;
        CacheDisposable[] b;
        do {
            int j;
            old = (CacheDisposable[]) this.observers.get();
            int len = old.length;
            if (len != 0) {
                j = -1;
                for (int i = 0; i < len; i++) {
                    if (old[i] == inner) {
                        j = i;
                        break;
                    }
                }
                if (j < 0) {
                    return;
                }
                if (len == 1) {
                    b = EMPTY;
                } else {
                    b = new CacheDisposable[(len - 1)];
                    System.arraycopy(old, 0, b, 0, j);
                    // Example: len 4 and j 1 copy old[0], then old[2] and old[3] into b[1] and
                    // b[2], which is (4 - 1) - 1 = 2 elements.
                    System.arraycopy(old, j + 1, b, j, (len - j) - 1);
                }
            } else {
                return;
            }
        } while (!this.observers.compareAndSet(old, b));
    }


    @Override
    protected void subscribeActual(MaybeObserver<? super T> observer) {
        CacheDisposable<T> disposableObserver = new CacheDisposable(observer, this);
        // onSubscribe runs before registration so the observer can dispose right away; the
        // isDisposed check after add catches that and unregisters it.
        observer.onSubscribe(disposableObserver);
        if (add(disposableObserver)) {
            if (disposableObserver.isDisposed()) {
                remove(disposableObserver);
                return;
            }
            // Only the first live subscriber gets a non-null source here, so upstream is
            // subscribed once; later subscribers just wait in the array.
            MaybeSource<T> s = (MaybeSource) this.source.getAndSet(null);
            if (s != null) {
                s.subscribe(this);
                return;
            }
            return;
        }
        // add failed, so the cache has terminated: an error is replayed first, then a value, else
        // completion, skipping observers disposed during onSubscribe.
        if (!disposableObserver.isDisposed()) {
            Throwable ex = this.error;
            if (ex != null) {
                observer.onError(ex);
                return;
            }
            T v = this.value;
            if (v != null) {
                observer.onSuccess(v);
            } else {
                observer.onComplete();
            }
        }
    }


    /**
     * The upstream Disposable is not kept, so this cache has no handle to cancel its upstream
     * subscription.
     */
    public void onSubscribe(Disposable d) {
    }


    public void onSuccess(T t) {
        this.value = t;
        // value is set before the swap, because a subscriber that sees TERMINATED reads value
        // next.
        CacheDisposable[] disposables = (CacheDisposable[]) this.observers.getAndSet(TERMINATED);
        for (CacheDisposable<T> disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.downstream.onSuccess(t);
            }
        }
    }


    public void onError(Throwable e) {
        this.error = e;
        CacheDisposable[] disposables = (CacheDisposable[]) this.observers.getAndSet(TERMINATED);
        for (CacheDisposable<T> disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.downstream.onError(e);
            }
        }
    }


    /**
     * value and error stay null, which later subscribers read as completion.
     */
    public void onComplete() {
        for (CacheDisposable<T> disposable : (CacheDisposable[]) this.observers.getAndSet(TERMINATED)) {
            if (!disposable.isDisposed()) {
                disposable.downstream.onComplete();
            }
        }
    }
}
