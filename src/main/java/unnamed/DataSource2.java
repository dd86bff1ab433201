package unnamed;

/**
 * The source a declaration or codec reads from.
 */
public interface DataSource2 {
}
