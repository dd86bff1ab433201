package unnamed;

/**
 * Marks a type argument that carries a projection.
 */
public interface ProjectionMarker {
}
