/*
 * Emits the tabs a TabLayout selects, starting with the tab already selected at subscription; each
 * subscriber gets its own listener, which also serves as its Disposable and detaches from the
 * layout when disposed.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import com.google.android.material.tabs.TabLayout;

final class TabSelectedObservable extends Observable<TabLayout.Tab> {
    private final TabLayout tabLayout;

    TabSelectedObservable(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override // unnamed.Observable
    protected void subscribeActual(Observer<? super TabLayout.Tab> observer) {
        // Nothing is attached when ObserverValidator.validate rejects the observer.
        if (ObserverValidator.validate(observer)) {
            TabSelectionListener tabSelectionListener = new TabSelectionListener(this.tabLayout, observer);
            // The Disposable reaches the observer before the listener is attached and before any
            // onNext.
            observer.onSubscribe(tabSelectionListener);
            this.tabLayout.addOnTabSelectedListener(tabSelectionListener);
            int selectedTabPosition = this.tabLayout.getSelectedTabPosition();
            // -1 means no tab is selected, so nothing is emitted up front.
            if (selectedTabPosition != -1) {
                observer.onNext(this.tabLayout.getTabAt(selectedTabPosition));
            }
        }
    }

    static final class TabSelectionListener extends ListenerDisposable implements TabLayout.OnTabSelectedListener {
        private final Observer<? super TabLayout.Tab> observer;
        private final TabLayout tabLayout;

        /**
         * Reselecting or unselecting emits nothing; only onTabSelected produces items.
         */
        @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
        public void onTabReselected(TabLayout.Tab tab) {
        }

        @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        TabSelectionListener(TabLayout tabLayout, Observer<? super TabLayout.Tab> observer) {
            this.tabLayout = tabLayout;
            this.observer = observer;
        }

        @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
        public void onTabSelected(TabLayout.Tab tab) {
            // Drops selections that arrive after disposal.
            if (!isDisposed()) {
                this.observer.onNext(tab);
            }
        }

        @Override // unnamed.ListenerDisposable
        protected void onDispose() {
            // Detaching here ends callbacks from the layout once the subscriber disposes.
            this.tabLayout.removeOnTabSelectedListener(this);
        }
    }
}
