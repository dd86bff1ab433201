package unnamed;

/**
 * Adds no members; implementing it equals implementing CardView2.
 */
public interface SubscriberMarker extends CardView2 {
}
