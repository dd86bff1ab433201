package unnamed;

/**
 * The type an OptionalTarget points at and a ScopedComponent is configured with.
 */
public interface ComputedType {
}
