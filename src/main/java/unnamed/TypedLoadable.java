package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.fuseable.QueueFuseable;

/**
 * This one type joins QueueFuseable of T with Disposable.
 */
public interface TypedLoadable<T> extends QueueFuseable<T>, Disposable {}
