package unnamed;

import io.reactivex.internal.fuseable.QueueFuseable;

import org.reactivestreams.Subscription;

/**
 * Combines QueueFuseable and Subscription into a single type.
 */
public interface TypedSource<Z> extends QueueFuseable<Z>, Subscription {
}
