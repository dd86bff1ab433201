package unnamed;

/**
 * The route a stoppable task works on.
 */
public interface RouteHandle {
}
