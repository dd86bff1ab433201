/*
 * Wraps a view group's hierarchy change callback as an RxJava observable. Each subscription
 * installs a listener that forwards child additions as ChildViewEvent and removals as
 * ViewGroupChildViewRemoveEvent, and disposing the subscription takes the listener off the view
 * group.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * Emits an event each time a child view is added to or removed from the view group.
 */
final class HierarchyChangeObservable extends Observable<ViewEvent2> {
    private final ViewGroup viewGroup;

    HierarchyChangeObservable(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    protected void subscribeActual(Observer<? super ViewEvent2> observer) {
        // When ObserverValidator.validate rejects the observer, nothing is subscribed and no
        // listener is installed.
        if (!ObserverValidator.validate(observer)) {
            return;
        }
        HierarchyListener listener = new HierarchyListener(viewGroup, observer);
        // onSubscribe comes before the listener is installed, so the observer can dispose before
        // any event arrives.
        observer.onSubscribe(listener);
        // A view group holds one hierarchy listener, so this replaces any existing one.
        viewGroup.setOnHierarchyChangeListener(listener);
    }

    static final class HierarchyListener extends ListenerDisposable
            implements ViewGroup.OnHierarchyChangeListener {
        private final ViewGroup viewGroup;
        private final Observer<? super ViewEvent2> observer;

        HierarchyListener(ViewGroup viewGroup, Observer<? super ViewEvent2> observer) {
            this.viewGroup = viewGroup;
            this.observer = observer;
        }

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Callbacks that arrive after disposal are dropped instead of reaching the observer.
            if (!isDisposed()) {
                observer.onNext(ChildViewEvent.create(viewGroup, child));
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (!isDisposed()) {
                observer.onNext(new ViewGroupChildViewRemoveEvent(viewGroup, child));
            }
        }

        @Override
        protected void onDispose() {
            // Clears the view group's listener so it no longer calls back into this subscription.
            viewGroup.setOnHierarchyChangeListener(null);
        }
    }
}
