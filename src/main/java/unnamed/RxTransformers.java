/*
 * RxJava helpers: a reusable transformer that subscribes a Completable on the io scheduler and
 * delivers on the Android main thread, buffering into lists split at pauses, and a wrapper that
 * calls a Lifecycle's onStart on subscribe and onStop on teardown.
 */
package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Util for some stream transformers.
 */
public class RxTransformers {

    /**
     * Returns applySchedulers as a CompletableTransformer, ready to be reused on any stream.
     */
    public static CompletableTransformer schedulersTransformer() {
        return RxTransformers::applySchedulers;
    }

    private static CompletableSource applySchedulers(Completable observable) {
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
    // 按时间窗口把流中的元素缓冲成列表
    public static <T> Observable<List<T>> bufferByTime(final Observable<T> sourceFlowable, final long windowMillis) {
        // A list closes each time the source has been quiet for windowMillis; e.g. 300 ms with
        // items at 0, 100 and 200 ms gives one list of three near 500 ms. The source is subscribed
        // once for items and once for the boundary.
        return sourceFlowable.buffer(sourceFlowable.debounce(windowMillis, TimeUnit.MILLISECONDS));
    }

    public interface Lifecycle {
        void onStop();

        void onStart();
    }

    public static <T> Observable<T> withLifecycle(final Observable<T> source, final Lifecycle lifecycle) {
        return Observable.<T>create(emitter -> subscribeWithLifecycle(lifecycle, source, emitter));
    }

    private static void disposeWithCallback(final Lifecycle life, final Disposable disposable) throws Exception {
        if (null != life) {
            life.onStop();
        }

        if (!disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private static <T> void subscribeWithLifecycle(final Lifecycle lifecycle, final Observable<T> source, final ObservableEmitter<T> emitter) throws Exception {
        if (null != lifecycle) {
            lifecycle.onStart();
        }

        // Items, errors and completion from source are forwarded to the emitter.
        final Disposable disp = source.subscribe(emitter::onNext, emitter::onError, emitter::onComplete);
        // The cancellable runs when the downstream disposes or the emitter terminates, calling
        // onStop before disposing the inner subscription.
        emitter.setCancellable(() -> disposeWithCallback(lifecycle, disp));
    }
}
