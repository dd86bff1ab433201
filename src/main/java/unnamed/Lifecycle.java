package unnamed;

/**
 * Marker for a view-bound item whose geometry follows its view; callers use no members of it.
 */
public interface Lifecycle {
}
