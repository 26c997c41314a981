/*
 * Provides a Reactive Streams subscriber that can be disposed and that owns extra Disposable
 * resources. Calls to request made before onSubscribe are summed in requested and passed on once
 * the subscription arrives. onStart then runs and by default asks for an unbounded amount.
 * Disposing cancels the subscription and the held resources together.
 */
package welderex.hub;

import io.reactivex.FlowableSubscriber;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.ListCompositeDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ResourceSubscriber<T> implements FlowableSubscriber<T>, Disposable {

    private final AtomicReference<Subscription> subscription = new AtomicReference<>();
    private final ListCompositeDisposable resources = new ListCompositeDisposable();
    private final AtomicLong requested = new AtomicLong();

    public final void add(Disposable m) {
        ObjectHelper.requireNonNull(m, "resource is null");
        resources.add(m);
    }


    @Override
    public final void dispose() {
        // Resources are disposed only when this call is the one that cancelled, so a repeated
        // dispose does nothing.
        if (SubscriptionHelper.cancel(subscription)) {
            resources.dispose();
        }
    }


    @Override
    public final void onSubscribe(Subscription s) {
        // setOnce accepts only the first subscription; a second one is refused and onStart does
        // not run again.
        if (EndConsumerHelper.setOnce(subscription, s, getClass())) {
            // Forward any amount requested before the subscription arrived.
            long r = requested.getAndSet(0L);
            if (r != 0L) {
                s.request(r);
            }

            onStart();
        }
    }

    /**
     * Override to request a bounded amount instead of Long.MAX_VALUE.
     */
    protected void onStart() {
        request(Long.MAX_VALUE);
    }

    protected final void request(long n) {
        // Before onSubscribe this adds n to requested; after it, n goes straight to the
        // subscription.
        SubscriptionHelper.deferredRequest(subscription, requested, n);
    }


    @Override
    public final boolean isDisposed() {
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }

}
