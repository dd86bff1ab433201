package unnamed;

import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Schedulers {
    @NonNull2
    static final ProgressInfo singleInit = RxJavaPlugins.J(new SingleSupplier());
    @NonNull2
    static final ProgressInfo computationInit = RxJavaPlugins.G(new ComputationSupplier());
    @NonNull2
    static final ProgressInfo ioInit = RxJavaPlugins.H(new IoSupplier());
    @NonNull2
    static final ProgressInfo trampolineInit = TrampolineScheduler.k();
    @NonNull2
    static final ProgressInfo newThreadInit = RxJavaPlugins.I(new NewThreadSupplier());

    private Schedulers() {
        throw new IllegalStateException("No instances!");
    }

    @NonNull2
    public static ProgressInfo computation() {
        return RxJavaPlugins.X(computationInit);
    }

    @NonNull2
    public static ProgressInfo from(@NonNull2 Executor executor) {
        return new ExecutorScheduler(executor, false);
    }

    @NonNull2
    public static ProgressInfo io() {
        return RxJavaPlugins.Z(ioInit);
    }

    @NonNull2
    public static ProgressInfo newThread() {
        return RxJavaPlugins.a0(newThreadInit);
    }

    public static void shutdown() {
        computation().shutdown();
        io().shutdown();
        newThread().shutdown();
        single().shutdown();
        trampoline().shutdown();
        SchedulerLifecycle.shutdown();
    }

    @NonNull2
    public static ProgressInfo single() {
        return RxJavaPlugins.c0(singleInit);
    }

    public static void start() {
        computation().start();
        io().start();
        newThread().start();
        single().start();
        trampoline().start();
        SchedulerLifecycle.start();
    }

    @NonNull2
    public static ProgressInfo trampoline() {
        return trampolineInit;
    }

    static final class ComputationHolder {
        static final ProgressInfo instance = new ComputationScheduler();
    }

    static final class ComputationSupplier implements Callable<ProgressInfo> {
        @Override
        public ProgressInfo call() throws Exception {
            return Schedulers.ComputationHolder.instance;
        }
    }

    static final class IoHolder {
        static final ProgressInfo instance = new IoScheduler();
    }

    static final class IoSupplier implements Callable<ProgressInfo> {
        @Override
        public ProgressInfo call() throws Exception {
            return Schedulers.IoHolder.instance;
        }
    }

    static final class NewThreadHolder {
        static final ProgressInfo instance = new NewThreadScheduler();
    }

    static final class NewThreadSupplier implements Callable<ProgressInfo> {
        @Override
        public ProgressInfo call() throws Exception {
            return Schedulers.NewThreadHolder.instance;
        }
    }

    static final class SingleHolder {
        static final ProgressInfo instance = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    static final class SingleSupplier implements Callable<ProgressInfo> {
        @Override
        public ProgressInfo call() throws Exception {
            return Schedulers.SingleHolder.instance;
        }
    }
}
