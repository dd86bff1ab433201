/*
 * Holds one AtomicLong counter, starting at zero, on top of CounterHolderBase.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

class AtomicCounterHolder extends CounterHolderBase {
    final AtomicLong counter = new AtomicLong();
}
