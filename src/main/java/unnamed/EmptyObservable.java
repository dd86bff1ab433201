package unnamed;

import io.reactivex.internal.disposables.EmptyDisposable;

public final class EmptyObservable extends AbstractObservable<Object> {
    /**
     * The constructor is private, so this is the single shared instance; reuse it rather than
     * creating new ones.
     */
    public static final AbstractObservable<Object> EMPTY = new EmptyObservable();

    private EmptyObservable() {
    }

    // Only hands the observer a disposable; nothing is ever emitted and the stream never terminates.
    @Override
    protected void subscribeInternal(ValueObserver<? super Object> observer) {
        observer.onSubscribe(EmptyDisposable.NEVER);
    }
}
