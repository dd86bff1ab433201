package unnamed;

/**
 * Marker type of the descriptor model; callers use no members of it.
 */
public interface Displayable {
}
