package unnamed;

/**
 * Marker type of the element model; callers use no members of it.
 */
public interface Element {
}
