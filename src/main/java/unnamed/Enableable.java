package unnamed;

/**
 * Adds an enabled query to the parent interface.
 */
public interface Enableable extends m7 {
   boolean isEnabled();
}
