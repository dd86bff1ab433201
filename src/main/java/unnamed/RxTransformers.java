package unnamed;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Util for some stream transformers.
 */
public class RxTransformers {

    /**
     * Returns applySchedulers as a SourceTransformer, ready to be reused on any stream.
     */
    public static SourceTransformer schedulersTransformer() {
        return RxTransformers::applySchedulers;
    }

    private static cz applySchedulers(wx observable) {
        return observable
                .k0(MainScheduler.mainThread())
                .G0(Schedulers.io());
    }
    // 按时间窗口把流中的元素缓冲成列表
    public static <T> Observable2<List<T>> bufferByTime(final Observable2<T> sourceFlowable, final long windowMillis) {
        return sourceFlowable.bufferWith(sourceFlowable.timedBoundary(windowMillis, TimeUnit.MILLISECONDS));
    }

    public interface Lifecycle {
        void onStop();

        void onStart();
    }

    /**
     * onStart runs when the stream is subscribed and onStop when it is cancelled. lifecycle may be
     * null.
     */
    public static <T> Observable2<T> withLifecycle(final Observable2<T> source, final Lifecycle lifecycle) {
        return Observable2.fromEmitter(emitter -> subscribeWithLifecycle(lifecycle, source, emitter));
    }

    /**
     * onStop runs before disposal. Dispose is skipped if the subscription is already disposed.
     */
    private static void disposeWithCallback(final Lifecycle life, final cj0 disposable) throws Exception {
        if (null != life) {
            life.onStop();
        }

        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private static void subscribeWithLifecycle(final Lifecycle lifecycle, final Observable2 source, final ResultEmitter emitter) throws Exception {
        if (null != lifecycle) {
            lifecycle.onStart();
        }

        // Only items are forwarded to the emitter; errors and completion from source are not.
        final cj0 disp = source.subscribeNext(emitter::onNext);
        emitter.setCancellable(() -> disposeWithCallback(lifecycle, disp));
    }
}
