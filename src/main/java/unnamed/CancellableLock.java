/*
 * Wraps a lock so that acquiring it waits in 50 ms attempts, running a cancellation check between
 * attempts while the caller is blocked. Interruptions are not rethrown from lock() but passed to a
 * handler.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.storage.DefaultSimpleLock;

public final class CancellableLock extends DefaultSimpleLock {
   private final Runnable checkCancelled;
   private final Function1<InterruptedException, Unit> interruptedExceptionHandler;

   @Override
   public void lock() {
      try {
         while(!this.getLock().tryLock(50L, TimeUnit.MILLISECONDS)) {
            this.checkCancelled.run();
         }
      } catch (InterruptedException e) {
         // After an interrupt the handler runs and lock() returns without holding the lock, unless
         // the handler itself throws.
         this.interruptedExceptionHandler.invoke(e);
      }

   }

   public CancellableLock(@NotNull Lock lock, @NotNull Runnable checkCancelled, @NotNull Function1<? super InterruptedException, Unit> interruptedExceptionHandler) {
      super(lock);
      this.checkCancelled = checkCancelled;
      this.interruptedExceptionHandler = (Function1<InterruptedException, Unit>)interruptedExceptionHandler;
   }

   public CancellableLock(@NotNull Runnable checkCancelled, @NotNull Function1<? super InterruptedException, Unit> interruptedExceptionHandler) {
      // Defaults to a new ReentrantLock.
      this((Lock)(new ReentrantLock()), checkCancelled, interruptedExceptionHandler);
   }
}
