/*
 * Declares an empty interface named Scheduler with no methods.
 */
package unnamed;

public interface Scheduler {
}
