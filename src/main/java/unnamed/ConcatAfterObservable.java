/*
 * Delays subscribing to the source until the trigger emits its first item or completes, then
 * relays the source's events downstream. A trigger error before that goes downstream and the
 * source is never subscribed. One SequentialDisposable is shared by the trigger and source
 * subscriptions. Each update disposes the previous one, so subscribing the source cancels the
 * trigger, and disposing downstream cancels whichever is current.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.plugins.RxJavaPlugins;

public final class ConcatAfterObservable<T, U> extends Observable<T> {

   final ObservableSource<? extends T> source;
   final ObservableSource<U> trigger;


   public ConcatAfterObservable(ObservableSource<? extends T> source, ObservableSource<U> trigger) {
      this.source = source;
      this.trigger = trigger;
   }

   @Override
   public void subscribeActual(Observer<? super T> observer) {
      SequentialDisposable disposable = new SequentialDisposable();
      // Downstream gets the arbiter before anything is subscribed, so it can dispose at any time,
      // even while the trigger is still pending.
      observer.onSubscribe(disposable);
      ConcatAfterObservable.TriggerObserver triggerObserver = new ConcatAfterObservable.TriggerObserver(disposable, observer);
      this.trigger.subscribe(triggerObserver);
   }

   final class TriggerObserver implements Observer<U> {

      final SequentialDisposable arbiter;
      /**
       * Set by the first onNext, onComplete or onError, so the source is subscribed at most once
       * and later trigger errors go to RxJavaPlugins instead of downstream.
       */
      boolean done;
      final Observer<? super T> downstream;


      TriggerObserver(SequentialDisposable arbiter, Observer<? super T> downstream) {
         this.arbiter = arbiter;
         this.downstream = downstream;
      }

      @Override
      public void onComplete() {
         if(!this.done) {
            this.done = true;
            ConcatAfterObservable.this.source.subscribe(new SourceObserver());
         }

      }

      @Override
      public void onError(Throwable e) {
         if(this.done) {
            RxJavaPlugins.onError(e);
         } else {
            this.done = true;
            this.downstream.onError(e);
         }

      }

      @Override
      public void onNext(U value) {
         // The first item counts as the trigger firing. Later items and the trigger's own
         // completion are ignored through done.
         this.onComplete();
      }

      @Override
      public void onSubscribe(Disposable disposable) {
         // SequentialDisposable.update disposes any earlier disposable it held before storing this
         // one.
         this.arbiter.update(disposable);
      }

      final class SourceObserver implements Observer<T> {

         @Override
         public void onComplete() {
            TriggerObserver.this.downstream.onComplete();
         }

         @Override
         public void onError(Throwable e) {
            TriggerObserver.this.downstream.onError(e);
         }

         @Override
         public void onNext(T value) {
            TriggerObserver.this.downstream.onNext(value);
         }

         @Override
         public void onSubscribe(Disposable disposable) {
            // Replacing the trigger's disposable here disposes the trigger subscription, so it can
            // emit nothing more.
            TriggerObserver.this.arbiter.update(disposable);
         }
      }
   }
}
