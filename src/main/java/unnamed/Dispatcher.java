/*
 * Chaining contract: then takes the next Runnable and returns a Dispatcher, and isReady reports a
 * readiness flag.
 */
package unnamed;

public abstract class Dispatcher {
    public abstract Dispatcher then(final Runnable next);
    public abstract boolean isReady();
}
