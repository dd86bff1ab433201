/*
 * Static access to RxJava's standard schedulers. At class load, the single, computation, io and
 * new-thread defaults are handed to RxJavaPlugins' init hooks as suppliers, and each holder class
 * builds its scheduler only when its supplier is called. The accessors then pass the stored
 * scheduler through the matching RxJavaPlugins hook on every call, so handlers installed later
 * still take effect; trampoline skips both hooks. start and shutdown apply to all five schedulers
 * and to SchedulerPoolFactory.
 */
package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Schedulers {
    @NonNull2
    static final Scheduler singleInit = RxJavaPlugins.initSingleScheduler(new SingleSupplier());
    @NonNull2
    static final Scheduler computationInit = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
    @NonNull2
    static final Scheduler ioInit = RxJavaPlugins.initIoScheduler(new IoSupplier());
    @NonNull2
    static final Scheduler trampolineInit = TrampolineScheduler.instance();
    @NonNull2
    static final Scheduler newThreadInit = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());

    private Schedulers() {
        throw new IllegalStateException("No instances!");
    }

    @NonNull2
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computationInit);
    }

    /**
     * Returns a new, uncached ExecutorScheduler on each call, with interruptible false, and
     * applies no plugin hook.
     */
    @NonNull2
    public static Scheduler from(@NonNull2 Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    @NonNull2
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(ioInit);
    }

    @NonNull2
    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(newThreadInit);
    }

    /**
     * Goes through the hook-wrapped accessors, so it shuts down whatever schedulers the hooks
     * return at that moment, then the shared pool factory.
     */
    public static void shutdown() {
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
        SchedulerPoolFactory.shutdown();
    }

    @NonNull2
    public static Scheduler single() {
        return RxJavaPlugins.onSingleScheduler(singleInit);
    }

    /**
     * Mirrors shutdown in the same order, starting the schedulers and then the shared pool
     * factory.
     */
    public static void start() {
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
        SchedulerPoolFactory.start();
    }

    @NonNull2
    public static Scheduler trampoline() {
        return trampolineInit;
    }

    /**
     * Holder idiom: the JVM initializes the nested class once and only on first use, which makes
     * creation lazy and thread-safe with no locking here.
     */
    static final class ComputationHolder {
        static final Scheduler instance = new ComputationScheduler();
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return Schedulers.ComputationHolder.instance;
        }
    }

    static final class IoHolder {
        static final Scheduler instance = new IoScheduler();
    }

    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return Schedulers.IoHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final Scheduler instance = new NewThreadScheduler();
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return Schedulers.NewThreadHolder.instance;
        }
    }

    static final class SingleHolder {
        static final Scheduler instance = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return Schedulers.SingleHolder.instance;
        }
    }
}
