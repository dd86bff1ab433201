package unnamed;

import io.reactivex.internal.util.EndConsumerHelper;
import io.reactivex.internal.disposables.ListCompositeDisposable;

import io.reactivex.internal.functions.ObjectHelper;

import io.reactivex.disposables.Disposable;

import org.reactivestreams.Subscription;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public abstract class ResourceSubscriber<T> implements SubscribingObserver<T>, Disposable {
    /** The active subscription. */
    private final AtomicReference<Subscription> subscription = new AtomicReference<Subscription>();

    /** The resource composite, can never be null. */
    private final ListCompositeDisposable resources = new ListCompositeDisposable();

    /** Remembers the request(n) counts until a subscription arrives. */
    private final AtomicLong requested = new AtomicLong();


    /**
     * Adds a resource to this {@code ResourceSubscriber} container.
     * @param resource the resource to be added
     */
    public final void addResource(Disposable resource) {
        ObjectHelper.requireNonNull(resource, "resource is null");
        resources.add(resource);
    }

    /**
     * Called once the single upstream {@link Subscription} is set via
     * {@link #onSubscribe(Subscription)}.
     */
    protected void onStart() {
        // The default asks for an unbounded amount. To request less, override this without calling
        // super.
        request(Long.MAX_VALUE);
    }

    /**
     * Requests from the upstream if not cancelled and performs the tracking of requested values.
     * @param n the request amount, positive
     */
    protected final void request(long n) {
        // Before onSubscribe, amounts accumulate in requested. Afterwards they go straight to the
        // subscription.
        SubscriptionHelper.deferredRequest(subscription, requested, n);
    }

    @Override
    public final void dispose() {
        // Resources are disposed only by the call that actually cancels, so repeated dispose()
        // calls do nothing more.
        if (SubscriptionHelper.cancel(subscription)) {
            resources.dispose();
        }
    }

    @Override
    public final boolean isDisposed() {
        return subscription.get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // Only the first subscription is kept.
        if (EndConsumerHelper.setOnce(subscription, s, getClass())) {
            // Requests made before the subscription arrived are replayed first, then onStart runs.
            // getAndSet(0) keeps that backlog from being sent twice.
            long r = requested.getAndSet(0L);
            if (r != 0L) {
                s.request(r);
            }

            onStart();
        }
    }
}
