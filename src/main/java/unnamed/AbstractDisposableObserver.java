/*
 * Base observer that is also its own Disposable. The upstream Disposable given to onSubscribe is
 * kept in one atomic slot, and dispose and isDisposed both act on that same slot.
 */
package unnamed;

import io.reactivex.internal.util.EndConsumerHelper;

import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractDisposableObserver<T> implements Observer<T>, Disposable {
    final AtomicReference<Disposable> disposable = new AtomicReference<>();

    protected void onSubscribed() {
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this.disposable);
    }

    @Override
    public final boolean isDisposed() {
        return this.disposable.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void onSubscribe(@NonNull2 Disposable disposable) {
        // setOnce accepts only the first Disposable, and onSubscribed runs only when that store
        // succeeds.
        if (EndConsumerHelper.setOnce(this.disposable, disposable, getClass())) {
            onSubscribed();
        }
    }
}
