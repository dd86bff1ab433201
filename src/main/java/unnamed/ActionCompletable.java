package unnamed;

public final class ActionCompletable extends wx {
   final w3 action;

   public ActionCompletable(w3 action) {
      this.action = action;
   }

   /**
    * Runs the action synchronously on subscribe. Completion or error reaches the observer only if
    * it has not disposed in the meantime.
    */
   @Override
   protected void F0(wy observer) {
      cj0 disposable = io.reactivex.disposables.a.b();
      observer.onSubscribe(disposable);

      try {
         this.action.run();
      } catch (Throwable error) {
         lp0.b(error);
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
