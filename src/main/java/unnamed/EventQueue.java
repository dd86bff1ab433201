package unnamed;

/**
 * The queue of events waiting for background delivery (EventQueueDispatcher): a linked list of
 * ObjectPool items, first in, first out.
 */
final class EventQueue {
    private ObjectPool head;
    private ObjectPool tail;

    synchronized void enqueue(ObjectPool item) {
        if (tail != null) {
            tail.next = item;
            tail = item;
        } else {
            head = item;
            tail = item;
        }
        notifyAll();
    }

    /** The first waiting item, or null at once when none waits. */
    synchronized ObjectPool tryPoll() {
        ObjectPool item = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
        }
        return item;
    }

    /** The first waiting item; waits up to maxMillisToWait for one when none waits yet. */
    synchronized ObjectPool poll(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            wait(maxMillisToWait);
        }
        return tryPoll();
    }
}
