package unnamed;

/**
 * Base of ScopedComponent.
 */
public interface BaseComponent {
}
