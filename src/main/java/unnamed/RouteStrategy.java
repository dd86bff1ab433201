package unnamed;

/**
 * The strategy a route was computed with.
 */
public class RouteStrategy {
}
