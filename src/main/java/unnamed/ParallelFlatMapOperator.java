package unnamed;

import io.reactivex.internal.operators.flowable.FlowableFlatMap;

/**
 * Each rail of the source is flat-mapped on its own, keeping the same rail count.
 */
public final class ParallelFlatMapOperator<T, R> extends ParallelFlow<R> {
    final ParallelFlow<T> source;
    final ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper;
    final boolean delayErrors;
    final int maxConcurrency;
    final int bufferSize;

    public ParallelFlatMapOperator(ParallelFlow<T> source, ThrowingFunction<? super T, ? extends Publisher<? extends R>> mapper, boolean delayErrors, int maxConcurrency, int bufferSize) {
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
    public void subscribeActual(Observer2<? super R>[] subscribers) {
        // If validate fails, nothing is subscribed to the source.
        if (!validate(subscribers)) {
            return;
        } else {
            int n = subscribers.length;
            Observer2[] parents = new Observer2[n];

            // Rail i of the source feeds a flat-map subscriber that delivers to downstream rail i.
            for(int i = 0; i < n; ++i) {
                parents[i] = FlowableFlatMap.subscribe(subscribers[i], this.mapper, this.delayErrors, this.maxConcurrency, this.bufferSize);
            }

            this.source.subscribeActual(parents);
        }
    }
}
