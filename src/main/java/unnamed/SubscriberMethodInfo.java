/*
 * Describes one EventBus subscriber method by name, event type, thread mode, priority and
 * stickiness.
 */
package unnamed;

import org.greenrobot.eventbus.ThreadMode;

public class SubscriberMethodInfo {
    /**
     * Fields are package-private, so code in this package reads them directly.
     */
    final String methodName;
    final ThreadMode threadMode;
    final Class<?> eventType;
    final int priority;
    final boolean sticky;

    public SubscriberMethodInfo(String methodName, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.methodName = methodName;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }
    /**
     * Short form: posting thread mode, priority zero, not sticky.
     */
    public SubscriberMethodInfo(String methodName, Class<?> eventType) {
        this.methodName = methodName;
        this.threadMode = ThreadMode.POSTING;
        this.eventType = eventType;
        this.priority = 0;
        this.sticky = false;
    }
    /**
     * Keeps the given thread mode with priority zero and not sticky.
     */
    public SubscriberMethodInfo(String methodName, Class<?> eventType, ThreadMode threadMode) {
        this.methodName = methodName;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = 0;
        this.sticky = false;
    }
}
