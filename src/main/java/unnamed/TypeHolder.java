package unnamed;

/**
 * A value that holds a type.
 */
public interface TypeHolder {
}
