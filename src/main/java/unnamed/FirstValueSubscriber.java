/*
 * Keeps only the first onNext value, then cancels upstream and counts down. An error is stored
 * only when no value has arrived yet; otherwise it goes to RxJavaPlugins. Both paths count down.
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

public final class FirstValueSubscriber<T> extends SingleSubscriber<T> {

   @Override
   public void onError(Throwable e) {
      if(this.value == null) {
         this.error = e;
      } else {
         RxJavaPlugins.onError(e);
      }

      this.countDown();
   }

   @Override
   public void onNext(T t) {
      if(this.value == null) {
         this.value = t;
         this.upstream.cancel();
         this.countDown();
      }

   }
}
