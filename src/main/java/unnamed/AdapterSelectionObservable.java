/*
 * Turns an AdapterView's item selection into a stream of events. emitTo installs a listener object
 * that also serves as the subscription's disposable, and produceValue builds an event from the
 * view's current selection. Both paths yield either a nothing-selected event or an item event
 * carrying the parent, view, position and id. Because a view holds a single selection listener, a
 * later subscriber's listener replaces an earlier one's.
 */
package unnamed;

import io.reactivex.Observer;
import android.view.View;
import android.widget.AdapterView;

final class AdapterSelectionObservable extends DeferredObservable<AdapterViewProvider> {
    private final AdapterView<?> adapterView;

    AdapterSelectionObservable(AdapterView<?> adapterView) {
        this.adapterView = adapterView;
    }

    @Override
    protected void emitTo(Observer<? super AdapterViewProvider> observer) {
        // Subscription goes ahead only when Preconditions.checkMainThread accepts the observer;
        // otherwise no listener is installed and onSubscribe is not called here.
        if (Preconditions.checkMainThread(observer)) {
            SelectionListenerDisposable selectionListenerDisposable = new SelectionListenerDisposable(this.adapterView, observer);
            this.adapterView.setOnItemSelectedListener(selectionListenerDisposable);
            observer.onSubscribe(selectionListenerDisposable);
        }
    }

    @Override
    protected AdapterViewProvider produceValue() {
        int selectedItemPosition = this.adapterView.getSelectedItemPosition();
        // -1 is AdapterView.INVALID_POSITION, which the view reports when no item is selected.
        if (selectedItemPosition == -1) {
            return AdapterNothingSelectedEvent.create(this.adapterView);
        }
        View selectedView = this.adapterView.getSelectedView();
        return AdapterItemClickEvent.create(this.adapterView, selectedView, selectedItemPosition, this.adapterView.getSelectedItemId());
    }

    static final class SelectionListenerDisposable extends DisposableObserver implements AdapterView.OnItemSelectedListener {
        private final AdapterView<?> adapterView;
        private final Observer<? super AdapterViewProvider> observer;

        @Override
        protected void onDispose() {
            // Clearing the listener on dispose stops the view from delivering further callbacks
            // into this observer.
            this.adapterView.setOnItemSelectedListener((AdapterView.OnItemSelectedListener) null);
        }

        SelectionListenerDisposable(AdapterView<?> adapterView, Observer<? super AdapterViewProvider> observer) {
            this.adapterView = adapterView;
            this.observer = observer;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int i, long j) {
            // A callback that arrives after disposal is dropped instead of being forwarded.
            if (!isDisposed()) {
                this.observer.onNext(AdapterItemClickEvent.create(parent, view, i, j));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (!isDisposed()) {
                this.observer.onNext(AdapterNothingSelectedEvent.create(parent));
            }
        }
    }
}
