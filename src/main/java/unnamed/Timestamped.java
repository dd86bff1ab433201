package unnamed;

/**
 * A declaration that records when it was made.
 */
public interface Timestamped {
}
