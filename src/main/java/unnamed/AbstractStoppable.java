/*
 * Gives subclasses a route handle to set and a one-way stop flag that only stop() raises and
 * nothing clears.
 */
package unnamed;

public abstract class AbstractStoppable {
    protected RouteHandle route;
    private boolean stopped = false;

    public final RouteHandle getRoute() {
        return this.route;
    }

    public final void stop() {
        this.stopped = true;
    }

    public final boolean isStopped() {
        return this.stopped;
    }
}
