package unnamed;

import java.util.concurrent.CountDownLatch;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.util.ExceptionHelper;

import org.reactivestreams.Subscription;

/**
 * Waits for a single value (or error) of a Flowable; subclasses decide which value is kept.
 */
public abstract class SingleSubscriber<T> extends CountDownLatch implements FlowableSubscriber<T> {
    protected T value;
    protected Throwable error;
    protected Subscription upstream;

    public SingleSubscriber() {
        super(1);
    }

    @Override
    public final void onSubscribe(Subscription s) {
        upstream = s;
        s.request(Long.MAX_VALUE);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    /**
     * Blocks until a value, an error or completion arrives; rethrows the error.
     */
    public final T blockingGet() {
        if (getCount() != 0) {
            try {
                await();
            } catch (InterruptedException ex) {
                upstream.cancel();
                throw ExceptionHelper.wrapOrThrow(ex);
            }
        }
        if (error != null) {
            throw ExceptionHelper.wrapOrThrow(error);
        }
        return value;
    }
}
