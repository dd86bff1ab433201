package unnamed;

import io.reactivex.disposables.Disposable;

/**
 * This one type joins TypedLoader of T with Disposable.
 */
public interface TypedLoadable<T> extends TypedLoader<T>, Disposable {}
