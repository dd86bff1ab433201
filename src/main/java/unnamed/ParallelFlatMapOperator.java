/*
 * Runs flatMap separately on each rail of a parallel Flowable. FlowableFlatMap.subscribe wraps
 * each downstream rail subscriber, mapping items to Publishers and merging up to maxConcurrency of
 * them with bufferSize prefetch. When delayErrors is set, errors are held until the end. The
 * wrapped subscribers are then subscribed to the source rails in the same order.
 */
package unnamed;

import io.reactivex.functions.Function;
import io.reactivex.internal.operators.flowable.FlowableFlatMap;
import io.reactivex.parallel.ParallelFlowable;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public final class ParallelFlatMapOperator<T, R> extends ParallelFlowable<R> {
    final ParallelFlowable<T> source;
    final Function<? super T, ? extends Publisher<? extends R>> mapper;
    final boolean delayErrors;
    final int maxConcurrency;
    final int bufferSize;

    public ParallelFlatMapOperator(ParallelFlowable<T> source, Function<? super T, ? extends Publisher<? extends R>> mapper, boolean delayErrors, int maxConcurrency, int bufferSize) {
        this.source = source;
        this.mapper = mapper;
        this.delayErrors = delayErrors;
        this.maxConcurrency = maxConcurrency;
        this.bufferSize = bufferSize;
    }

    @Override
    public int parallelism() {
        return this.source.parallelism();
    }

    @Override
    public void subscribe(Subscriber<? super R>[] subscribers) {
        // validate rejects an array whose length differs from parallelism() and signals an error
        // to each subscriber.
        if (!validate(subscribers)) {
            return;
        } else {
            int n = subscribers.length;
            Subscriber<T>[] parents = new Subscriber[n];

            for(int i = 0; i < n; ++i) {
                parents[i] = FlowableFlatMap.subscribe(subscribers[i], this.mapper, this.delayErrors, this.maxConcurrency, this.bufferSize);
            }

            this.source.subscribe(parents);
        }
    }
}
