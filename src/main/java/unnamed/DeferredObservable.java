/*
 * An RxJava Observable that on subscribe first runs emitTo for the observer and then pushes
 * produceValue as an extra onNext; toObservable exposes the same source with only the emitTo part.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
public abstract class DeferredObservable<T> extends Observable<T> {

    protected abstract T produceValue();
    protected abstract void emitTo(Observer<? super T> observer);

    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        // emitTo runs before the produced value is sent, so that value always arrives after
        // whatever emitTo delivers synchronously.
        emitTo(observer);
        observer.onNext(produceValue());
    }

    public final Observable<T> toObservable(){
        return new ValueObservable();
    }

    // Subscribes without delivering the initial value.
    private final class ValueObservable extends Observable<T> {
        @Override
        protected void subscribeActual(Observer<? super T> observer) {
            DeferredObservable.this.emitTo(observer);
        }
    }
}
