package unnamed;

/**
 * Marks a resource type.
 */
public interface ResourceMarker {
}
