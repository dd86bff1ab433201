/*
 * Adapts a SingleSource into a Single by passing each subscriber straight to the source, so every
 * subscription becomes a new subscription on the source.
 */
package unnamed;

public final class ObservableFromSource<T> extends Single<T> {

    final SingleSource<T> source;

    public ObservableFromSource(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(observer);
    }

}
