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

    // Only hands the observer a disposable; nothing is ever emitted and the stream never terminates.
    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        observer.onSubscribe(EmptyDisposable.NEVER);
    }
}
