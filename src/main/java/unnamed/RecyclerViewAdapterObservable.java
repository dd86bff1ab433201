/*
 * Emits a RecyclerView adapter each time its data changes, and produceValue returns that same
 * adapter as the current value. Subscribing registers an AdapterDataObserver held in a disposable,
 * and disposing the subscription unregisters that observer.
 */
package unnamed;

import io.reactivex.Observer;
import androidx.recyclerview.widget.RecyclerView;

final class RecyclerViewAdapterObservable<T extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> extends DeferredObservable<T> {
    private final T adapter;

    RecyclerViewAdapterObservable(T t) {
        this.adapter = t;
    }

    @Override
    protected void emitTo(Observer<? super T> observer) {
        if (Preconditions.checkMainThread(observer)) {
            AdapterDataDisposable adapterDataDisposable = new AdapterDataDisposable(this.adapter, observer);
            // onSubscribe runs before registration, so the subscriber holds the disposable before
            // any change can reach it.
            observer.onSubscribe(adapterDataDisposable);
            this.adapter.registerAdapterDataObserver(adapterDataDisposable.observer);
        }
    }

    @Override
    protected T produceValue() {
        return this.adapter;
    }

    final class AdapterDataDisposable extends DisposableObserver {
        private final T adapter;
        final RecyclerView.AdapterDataObserver observer;

        @Override
        protected void onDispose() {
            this.adapter.unregisterAdapterDataObserver(this.observer);
        }

        AdapterDataDisposable(final T t, final Observer<? super T> observer) {
            this.adapter = t;
            this.observer = new RecyclerView.AdapterDataObserver() {
                // Only the no-argument onChanged is overridden; range notifications such as
                // notifyItemInserted go to AdapterDataObserver's empty defaults and emit nothing.
                @Override
                public void onChanged() {
                    if (!isDisposed()) {
                        observer.onNext(t);
                    }
                }
            };
        }
    }
}
