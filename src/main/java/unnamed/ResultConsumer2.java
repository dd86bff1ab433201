package unnamed;

/**
 * Takes an event for a subscriber to deliver.
 */
interface ResultConsumer2 {
    void accept(Subscriber subscriber, Object event);
}
