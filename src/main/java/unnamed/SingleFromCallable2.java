/*
 * An Observable that calls a Callable once per subscription, emits its non-null result and
 * completes. It also implements Callable so the value can be fetched synchronously through call().
 */
package unnamed;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import io.reactivex.internal.observers.DeferredScalarDisposable;

import java.util.concurrent.Callable;

public final class SingleFromCallable2<T> extends Observable<T> implements Callable<T>
{
   final Callable<? extends T> callable;

   public SingleFromCallable2(Callable<? extends T> callable)
   {
      this.callable = callable;
   }

   @Override
   public final void subscribeActual(Observer<? super T> observer)
   {
      DeferredScalarDisposable<T> d = new DeferredScalarDisposable<>(observer);
      // onSubscribe runs first so the observer can dispose early; if it does, the callable is
      // never invoked.
      observer.onSubscribe(d);
      if (!d.isDisposed())
      {
         T value;
         try
         {
            // A throw from either the callable or the null check lands in the catch below.
            value = Preconditions.requireNonNull(this.callable.call(), "Callable returned null");
         }
         catch (Throwable e)
         {
            // Fatal errors are rethrown at once; others reach the observer, or RxJavaPlugins if
            // the observer disposed while the callable ran, so the error is not dropped.
            Exceptions.throwIfFatal(e);
            if (!d.isDisposed())
            {
               observer.onError(e);
            }
            else
            {
               RxJavaPlugins.onError(e);
            }
            return;
         }
         // Emits the value followed by completion unless the observer disposes in between.
         d.complete(value);
      }
   }

   @Override
   public final T call() throws Exception
   {
      // Synchronous path: exceptions go to the direct caller rather than to any observer.
      return Preconditions.requireNonNull(this.callable.call(), "The callable returned a null value");
   }

}
