/*
 * Reuses nodes that pair a payload with a TaskTarget instead of allocating new ones. obtain takes
 * the most recently recycled node from a shared static list, or builds one when the list is empty.
 * recycle clears a node's fields and returns it to that list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

final class ObjectPool {
    private static final List<ObjectPool> POOL = new ArrayList<>();
    ObjectPool next;
    Object payload;
    TaskTarget target;

    private ObjectPool(Object object, TaskTarget listener) {
        this.payload = object;
        this.target = listener;
    }

    static ObjectPool obtain(TaskTarget listener, Object object) {
        synchronized (POOL) {
            int size = POOL.size();
            if (size > 0) {
                ObjectPool remove = POOL.remove(size - 1);
                remove.payload = object;
                remove.target = listener;
                remove.next = null;
                return remove;
            }
        }
        return new ObjectPool(object, listener);
    }

    static void recycle(ObjectPool messageTaskItem) {
        messageTaskItem.payload = null;
        messageTaskItem.target = null;
        messageTaskItem.next = null;
        synchronized (POOL) {
            // Once 10000 nodes are stored, further recycled nodes are dropped and left to garbage
            // collection.
            if (POOL.size() < 10000) {
                POOL.add(messageTaskItem);
            }
        }
    }
}
