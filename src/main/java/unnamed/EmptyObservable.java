package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;

import io.reactivex.internal.disposables.EmptyDisposable;

public final class EmptyObservable extends Observable<Object> {
    /**
     * The constructor is private, so this is the single shared instance; reuse it rather than
     * creating new ones.
     */
    public static final Observable<Object> EMPTY = new EmptyObservable();

    private EmptyObservable() {
    }

    // Hands the observer a disposable and completes at once; nothing is ever emitted.
    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        EmptyDisposable.complete(observer);
    }
}
