package unnamed;

/**
 * Marks a model that modifies the contents of its group rather than drawing itself.
 */
public interface ContentFactory {
}
