package unnamed;

import io.reactivex.Observable;

/**
 * Supplies an Observable stream of T values.
 */
public interface ObservableSupplier<T> {
   Observable<T> getObservable();
}
