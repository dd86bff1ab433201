package unnamed;

import io.reactivex.Flowable;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import io.reactivex.functions.Function;
import io.reactivex.internal.operators.flowable.FlowableFlatMap;
import io.reactivex.internal.operators.flowable.FlowableScalarXMap;

/**
 * Maps the upstream values of the source Publisher into Publishers
 * and then flattens their values into a single sequence.
 * 
 * @param <T> the upstream element type
 * @param <U> the downstream element type
 *
 */
public final class FlatMapFlowable<T, U> extends Flowable<U> {
    final Publisher<T> source;
    final Function<? super T, ? extends Publisher<? extends U>> mapper;
    final boolean delayErrors;
    final int maxConcurrency;
    final int prefetch;
    public FlatMapFlowable(Publisher<T> source, Function<? super T, ? extends Publisher<? extends U>> mapper, boolean delayErrors, int maxConcurrency, int prefetch) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
        this.prefetch = prefetch;
    }

    @Override
    protected void subscribeActual(Subscriber<? super U> s) {
        // When tryScalarSubscribe has handled the subscriber, the source must not be subscribed as
        // well.
        if (FlowableScalarXMap.tryScalarXMapSubscribe(source, s, mapper)) {
            return;
        }

        // delayErrors, maxConcurrency and prefetch are passed on unchanged; they are not checked
        // here.
        source.subscribe(
          FlowableFlatMap.subscribe(
          s, 
          mapper, 
          delayErrors, 
          maxConcurrency, 
          prefetch
        ));
    }
}
