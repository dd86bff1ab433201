/*
 * Combines the dismissible-item and lifecycle contracts into one type that adds no members of its
 * own.
 */
package unnamed;

public interface CompositeTrackable extends DismissibleItem, Lifecycle {
}
