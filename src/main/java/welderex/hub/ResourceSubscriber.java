package welderex.hub;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import org.reactivestreams.Subscription;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ResourceSubscriber<T> implements FlowSubscriber<T>, Disposable {

    private final AtomicReference<Subscription> subscription = new AtomicReference<>();
    private final CompositeDisposable2 resources = new CompositeDisposable2();
    private final AtomicLong requested = new AtomicLong();

    public final void add(Disposable m) {
        ObjectChecks.requireNonNull(m, "resource is null");
        resources.add(m);
    }


    @Override
    public final void dispose() {
        // Only the call that actually cancels the subscription disposes the added resources, so
        // repeated dispose calls release them once.
        if (SubscriptionHelper.cancel(subscription)) {
            resources.dispose();
        }
    }


    @Override
    public final void onSubscribe(Subscription s) {
        if (SubscriptionChecks.setOnce(subscription, s, getClass())) {
            // Forward any amount requested before the subscription arrived.
            long r = requested.getAndSet(0L);
            if (r != 0L) {
                s.request(r);
            }

            onStart();
        }
    }

    /**
     * Requests unbounded items by default. Runs only after earlier requests are forwarded, so
     * overrides may request less.
     */
    protected void onStart() {
        request(Long.MAX_VALUE);
    }

    protected final void request(long n) {
        // Before onSubscribe, amounts accumulate in requested. Afterwards they go straight to the
        // subscription.
        SubscriptionHelper.deferredRequest(subscription, requested, n);
    }


    @Override
    public final boolean isDisposed() {
        return SubscriptionHelper.isCancelled(subscription.get());
    }

}
