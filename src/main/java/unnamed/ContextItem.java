package unnamed;

/**
 * One item a ContextDataSource loads.
 */
public interface ContextItem {
}
