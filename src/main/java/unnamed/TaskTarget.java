package unnamed;

/**
 * The receiver an event is queued for in an ObjectPool item.
 */
class TaskTarget {
}
