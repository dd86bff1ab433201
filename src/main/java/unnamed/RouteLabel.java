package unnamed;

/**
 * A label shown on a computed route.
 */
public class RouteLabel {
}
