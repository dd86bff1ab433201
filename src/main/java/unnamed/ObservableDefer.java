/*
 * Observable that calls its supplier anew for every subscriber and subscribes that subscriber to
 * the returned source, so no source is built until subscription.
 */
package unnamed;

import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.disposables.EmptyDisposable;

import java.util.concurrent.Callable;

public final class ObservableDefer<T> extends Observable<T> {
    final Callable<? extends ObservableSource<? extends T>> supplier;

    public ObservableDefer(Callable<? extends ObservableSource<? extends T>> supplier) {
        this.supplier = supplier;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        ObservableSource source;
        try {
            source = ObjectHelper.requireNonNull(this.supplier.call(),
                                                               "null ObservableSource supplied");
        } catch (Throwable e) {
            // Fatal errors are rethrown; any other failure, including a null source, reaches the
            // observer as an error with an empty disposable, and subscription stops there.
            Exceptions.throwIfFatal(e);
            EmptyDisposable.error(e, observer);
            return;
        }
        source.subscribe(observer);
    }
}
