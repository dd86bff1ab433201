package unnamed;

/**
 * A receiver of posted events; EventQueueDispatcher queues each event with its subscriber.
 */
class Subscriber extends TaskTarget {
}
