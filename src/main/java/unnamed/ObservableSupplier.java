package unnamed;

/**
 * Supplies an Observable3 stream of T values.
 */
public interface ObservableSupplier<T> {
   Observable3<T> getObservable();
}
