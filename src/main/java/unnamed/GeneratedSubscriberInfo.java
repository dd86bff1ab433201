/*
 * Holds a subscriber class with a fixed array of method descriptions and turns each description
 * into a subscriber method object whenever the methods are asked for.
 */
package unnamed;

/**
 * Subscriber info built from a fixed array of subscriber method descriptions.
 */
public class GeneratedSubscriberInfo extends AbstractSubscriberInfo {
    private final SubscriberMethodInfo[] methodInfos;

    public GeneratedSubscriberInfo(Class subscriberClass, boolean shouldCheckSuperclass, SubscriberMethodInfo[] methodInfos) {
        super(subscriberClass, null, shouldCheckSuperclass);
        this.methodInfos = methodInfos;
    }

    @Override
    public synchronized EventSubscriberMethod[] getSubscriberMethods() {
        int length = methodInfos.length;
        // Each call builds a new array under this object's lock, one entry per description in the
        // same order; an empty description array gives an empty result.
        EventSubscriberMethod[] methods = new EventSubscriberMethod[length];
        for (int i = 0; i < length; i++) {
            SubscriberMethodInfo info = methodInfos[i];
            methods[i] = createSubscriberMethodFull(info.methodName,info.eventType, info.threadMode, info.priority, info.sticky);
        }
        return methods;
    }
}
