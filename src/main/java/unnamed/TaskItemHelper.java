package unnamed;

/**
 * Helper of the circle's new task item screen. The screen only declares a field of this type and
 * calls nothing on it, so it has no members.
 */
public class TaskItemHelper {
}
