/*
 * An RxJava Observable that emits a RecyclerViewScrollEvent for each onScrolled callback of one
 * RecyclerView. Each subscription gets its own disposable that wraps a scroll listener. The
 * observer receives the disposable first, then the listener is registered.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import androidx.recyclerview.widget.RecyclerView;

final class ScrollEventObservable2 extends Observable<RecyclerViewScrollEvent> {
    private final RecyclerView recyclerView;

    ScrollEventObservable2(RecyclerView view) {
        recyclerView = view;
    }

    @Override
    protected void subscribeActual(Observer<? super RecyclerViewScrollEvent> observer) {
        // If the observer is rejected, nothing is registered.
        if (!ObserverValidator.validate(observer)) {
            return;
        }

        final ScrollListenerDisposable scrollListenerDisposable = new ScrollListenerDisposable(recyclerView, observer);
        // onSubscribe comes before registering, so the observer can dispose before any event
        // arrives.
        observer.onSubscribe(scrollListenerDisposable);
        recyclerView.addOnScrollListener(scrollListenerDisposable.scrollListener);
    }

    final class ScrollListenerDisposable extends DisposableObserver {

        private final RecyclerView recyclerView;
        final RecyclerView.OnScrollListener scrollListener;

        ScrollListenerDisposable(RecyclerView recyclerView, final Observer<? super RecyclerViewScrollEvent> observer) {
            this.recyclerView = recyclerView;
            this.scrollListener = new RecyclerView.OnScrollListener() {
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Drops callbacks that arrive after disposal.
                    if (!ScrollListenerDisposable.this.isDisposed()) {
                        observer.onNext(RecyclerViewScrollEvent.create(recyclerView, dx, dy));
                    }

                }
            };
        }

        @Override
        protected void onDispose() {
            // Detaches the listener so the view no longer holds the observer.
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }
}
