/*
 * Shared single slot holding one object for the whole process, created on the first getInstance;
 * set, get and clear all act on that one value.
 */
package unnamed;

public class ObjectHolder {

    private Object value = null;

    private ObjectHolder() {
        value = null;
    }

    private static ObjectHolder instance = null;

    private final static Object lock = new Object();

    public static ObjectHolder getInstance() {
        // The null check and creation both run under the lock, so only one instance is ever made;
        // the inner block re-enters the same lock and adds nothing.
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    instance = new ObjectHolder();
                }
            }
        }
        return instance;
    }

    public Object getValue() {
        return value;
    }

    public void clear() {
        value = null;
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
