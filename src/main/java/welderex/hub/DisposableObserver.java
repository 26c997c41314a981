package welderex.hub;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.annotations.NonNull;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class DisposableObserver<T> implements Observer<T>, Disposable {

    private final AtomicReference<Disposable> upstream = new AtomicReference<Disposable>();

    private final ListCompositeDisposable resources = new ListCompositeDisposable();

    /**
     * Adds the provided Disposable to the internal composite
     * that is disposed in the {@link #dispose()} method.
     * @param resource the Disposable to add, not null
     */
    public final void add(@NonNull Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        resources.add(resource);
    }

    @Override
    public final void onSubscribe(@NonNull Disposable d) {
        // onStart runs only for the first Disposable. A second onSubscribe is refused by setOnce,
        // and onStart is not repeated.
        if (EndConsumerHelper.setOnce(upstream, d, getClass())) {
            onStart();
        }
    }

    /**
     * Called once the single upstream Disposable is set via onSubscribe.
     */
    protected void onStart() {
    }

    @Override
    public final void dispose() {
        // Added resources are disposed only by the call that actually disposes upstream, so
        // repeated dispose() calls release them once.
        if (DisposableHelper.dispose(upstream)) {
            resources.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return DisposableHelper.isDisposed(upstream.get());
    }
}
