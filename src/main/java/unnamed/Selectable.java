package unnamed;

/**
 * Marks a declaration that can be selected by its kind.
 */
public interface Selectable {
}
