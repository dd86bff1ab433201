/*
 * Wraps an Action as a Completable: each subscriber gets an empty Disposable first, then the
 * action runs synchronously on the subscribing thread, ending in onComplete, or onError if it
 * throws, unless the subscriber disposed meanwhile.
 */
package unnamed;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;

public final class ActionCompletable extends Completable {
   final Action action;

   public ActionCompletable(Action action) {
      this.action = action;
   }

   @Override
   protected void subscribeActual(CompletableObserver observer) {
      Disposable disposable = Disposables.empty();
      observer.onSubscribe(disposable);

      try {
         this.action.run();
      } catch (Throwable error) {
         // Fatal errors such as VirtualMachineError are rethrown here instead of being delivered
         // to onError.
         Exceptions.throwIfFatal(error);
         if (!disposable.isDisposed()) {
            observer.onError(error);
         }

         return;
      }

      if (!disposable.isDisposed()) {
         observer.onComplete();
      }

   }
}
