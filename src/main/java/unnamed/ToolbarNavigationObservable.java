/*
 * Turns taps on a Toolbar's navigation button into an RxJava stream. Each subscription sets a
 * listener that emits Notification.INSTANCE for every click, and disposing it clears the toolbar's
 * navigation listener. A toolbar holds one navigation listener, so a newer subscription replaces
 * an older one.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.Observable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.jakewharton.rxbinding2.internal.Notification;

final class ToolbarNavigationObservable extends Observable<Object> {
   private final Toolbar toolbar;

   ToolbarNavigationObservable(Toolbar toolbar) {
      this.toolbar = toolbar;
   }

   @Override
   protected void subscribeActual(Observer<? super Object> observer) {
      if(ObserverValidator.validate(observer)) {
         ToolbarNavigationObservable.NavigationClickDisposable disposable = new ToolbarNavigationObservable.NavigationClickDisposable(this.toolbar, observer);
         // onSubscribe runs before the listener is set, so the observer holds its disposable
         // before any click can be emitted.
         observer.onSubscribe(disposable);
         this.toolbar.setNavigationOnClickListener(disposable);
      }

   }

   static final class NavigationClickDisposable extends DisposableObserver implements View.OnClickListener {
      private final Toolbar toolbar;
      private final Observer<? super Object> observer;

      NavigationClickDisposable(Toolbar toolbar, Observer<? super Object> observer) {
         this.toolbar = toolbar;
         this.observer = observer;
      }

      @Override
      protected void onDispose() {
         this.toolbar.setNavigationOnClickListener((View.OnClickListener)null);
      }

      @Override
      public void onClick(View view) {
         // Clicks that arrive after disposal are ignored.
         if(!this.isDisposed()) {
            this.observer.onNext(Notification.INSTANCE);
         }

      }
   }
}
