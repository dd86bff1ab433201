package unnamed;

import androidx.annotation.NonNull;

import io.reactivex.Flowable;

import org.reactivestreams.Publisher;

/**
 * Turns an upstream source into a downstream one.
 *
 * @param <Upstream> the input value type
 * @param <Downstream> the output value type
 */
public interface StreamTransformer<Upstream, Downstream> {

    /**
     * Applies a transformation step on the incoming source.
     *
     * @param upstream the input instance
     * @return the output instance
     */
    @NonNull
    Publisher<Downstream> apply(@NonNull Flowable<Upstream> upstream);
}
