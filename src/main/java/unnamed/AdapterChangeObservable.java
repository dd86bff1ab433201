/*
 * Turns an adapter's data-set notifications into a reactive stream. Each subscriber gets its own
 * ObserverDisposable, whose DataSetObserver is registered on the adapter and pushes the adapter on
 * every change until disposal unregisters it.
 */
package unnamed;

import android.database.DataSetObserver;
import android.widget.Adapter;

import io.reactivex.Observer;

/**
 * Emits the adapter itself: now, then each time its data changes.
 */
final class AdapterChangeObservable<T extends Adapter> extends DeferredObservable<T> {
    private final T adapter;

    AdapterChangeObservable(T adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void emitTo(Observer<? super T> observer) {
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        // The data-set observer is registered before onSubscribe hands over the disposable, so
        // disposing from inside onSubscribe has a registration to undo.
        ObserverDisposable<T> disposable = new ObserverDisposable<>(adapter, observer);
        adapter.registerDataSetObserver(disposable.dataSetObserver);
        observer.onSubscribe(disposable);
    }

    @Override
    protected T produceValue() {
        return adapter;
    }

    static final class ObserverDisposable<T extends Adapter> extends ListenerDisposable {
        private final T adapter;
        final DataSetObserver dataSetObserver;

        ObserverDisposable(final T adapter, final Observer<? super T> observer) {
            this.adapter = adapter;
            this.dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Drops a change notice that arrives once the subscriber has disposed.
                    if (!isDisposed()) {
                        observer.onNext(adapter);
                    }
                }
            };
        }

        @Override
        protected void onDispose() {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
    }
}
