/*
 * Turns an AbsListView's scroll callbacks into an Observable of ComponentBase events. Each
 * subscription installs a listener as the list's single OnScrollListener, replacing any previous
 * one, and disposing clears it. The listener remembers the last scroll state so onScroll events
 * can carry it.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.widget.AbsListView;

final class ScrollEventObservable extends Observable<ComponentBase> {
   private final AbsListView view;

   ScrollEventObservable(AbsListView view) {
      this.view = view;
   }

   @Override
   protected void subscribeActual(Observer<? super ComponentBase> observer) {
      if (ObserverValidator.validate(observer)) {
         ScrollEventListener listener = new ScrollEventListener(this.view, observer);
         // onSubscribe runs before the listener is attached, so the observer holds the disposable
         // before any event can arrive.
         observer.onSubscribe(listener);
         this.view.setOnScrollListener(listener);
      }

   }

   static final class ScrollEventListener extends DisposableObserver implements AbsListView.OnScrollListener {
      private final AbsListView listView;
      private final Observer<? super ComponentBase> observer;
      /**
       * Starts at 0, AbsListView's idle state, until the first state change.
       */
      private int scrollState = 0;

      ScrollEventListener(AbsListView listView, Observer<? super ComponentBase> observer) {
         this.listView = listView;
         this.observer = observer;
      }

      @Override
      protected void onDispose() {
         this.listView.setOnScrollListener(null);
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         if (!this.isDisposed()) {
            ComponentBase event = ComponentBase.create(this.listView, this.scrollState, firstVisibleItem, visibleItemCount, totalItemCount);
            this.observer.onNext(event);
         }

      }

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
         // The state is stored before the disposed check. This callback gets no positions, so the
         // event reads them from the list.
         this.scrollState = scrollState;
         if (!this.isDisposed()) {
            ComponentBase event = ComponentBase.create(this.listView, scrollState, this.listView.getFirstVisiblePosition(), this.listView.getChildCount(), this.listView.getCount());
            this.observer.onNext(event);
         }

      }
   }
}
