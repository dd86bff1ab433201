/*
 * Turns a TabLayout's select, reselect and unselect callbacks into an RxJava stream of tab
 * selection events. Each subscription validates the observer, registers a fresh listener that also
 * serves as the observer's Disposable, and at once emits a selected event for the tab already
 * selected, if any. Disposing removes the listener from the TabLayout, and callbacks that arrive
 * after disposal are dropped.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import com.google.android.material.tabs.TabLayout;

final class TabSelectionObservable extends Observable<TabSelectionEvent> {

    final TabLayout tabLayout;

    TabSelectionObservable(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    protected void subscribeActual(Observer<? super TabSelectionEvent> observer) {
        // When validation fails, nothing is registered and no event is sent.
        if (!ObserverValidator.validate(observer)) return;

        TabSelectionListener listener = new TabSelectionListener(tabLayout, observer);
        // The observer gets its Disposable before the listener is attached and before any event is
        // sent.
        observer.onSubscribe(listener);
        tabLayout.addOnTabSelectedListener(listener);

        // Emit an initial event if there is a selected tab
        int selectedIndex = tabLayout.getSelectedTabPosition();
        // INVALID_POSITION means no tab is selected, so no initial event is sent.
        if (selectedIndex != TabLayout.Tab.INVALID_POSITION) {
            observer.onNext(TabSelectedEvent.create(
                    tabLayout,
                    tabLayout.getTabAt(selectedIndex)));
        }
    }

    /**
     * Each subscription gets its own instance, so disposing one does not affect other subscribers.
     */
    final class TabSelectionListener extends ListenerDisposable
            implements TabLayout.OnTabSelectedListener {

        private final TabLayout tabLayout;
        private final Observer<? super TabSelectionEvent> observer;

        TabSelectionListener(TabLayout tabLayout, Observer<? super TabSelectionEvent> observer) {
            this.tabLayout = tabLayout;
            this.observer = observer;
        }

        @Override
        protected void onDispose() {
            tabLayout.removeOnTabSelectedListener(this);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // The isDisposed checks drop callbacks that arrive after disposal but before the
            // listener has been removed.
            if (!isDisposed()) {
                observer.onNext(TabReselectedEvent.create(TabSelectionObservable.this.tabLayout, tab));
            }
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (!isDisposed()) {
                observer.onNext(TabSelectedEvent.create(TabSelectionObservable.this.tabLayout, tab));
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if (!isDisposed()) {
                observer.onNext(TabUnselectedEvent.create(TabSelectionObservable.this.tabLayout, tab));
            }
        }
    }
}
