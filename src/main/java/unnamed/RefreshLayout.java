package unnamed;

/**
 * A pull-to-refresh layout, as handed to its refresh and load-more listeners.
 */
public interface RefreshLayout {
}
