/*
 * Adds one shared AtomicInteger counter on top of the fields inherited from PaddedVolatileLongs.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

class AtomicCounterHolder2 extends PaddedVolatileLongs {
    final AtomicInteger counter = new AtomicInteger();
}
