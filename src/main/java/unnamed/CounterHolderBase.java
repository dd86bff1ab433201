package unnamed;

/**
 * Padding placed before a counter so that the counter does not share a cache line with the
 * fields around it.
 */
class CounterHolderBase extends PaddedVolatileLongs {
}
