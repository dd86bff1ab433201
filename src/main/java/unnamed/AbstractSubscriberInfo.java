/*
 * Implements ServiceInstance for one subscriber class, an optional ServiceInstance class that
 * describes its superclass, and a flag that says whether superclasses should be checked.
 * Subclasses build EventSubscriberMethod entries by looking up a method by name and event type on
 * the subscriber class. The two shorter factory methods default to ThreadMode.POSTING, priority 0
 * and not sticky. getSuperSubscriberInfo creates a new parent-info object on every call.
 */
package unnamed;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractSubscriberInfo implements ServiceInstance {
    private final Class subscriberClass;
    private final Class<? extends ServiceInstance> superSubscriberInfoClass;
    private final boolean checkSuperclass;

    protected AbstractSubscriberInfo(Class subscriberClass, Class<? extends ServiceInstance> superSubscriberInfoClass, boolean checkSuperclass) {
        this.subscriberClass = subscriberClass;
        this.superSubscriberInfoClass = superSubscriberInfoClass;
        this.checkSuperclass = checkSuperclass;
    }

    @Override
    public Class getSubscriberClass() {
        return subscriberClass;
    }

    @Override
    public boolean shouldCheckSuperclass() {
        return checkSuperclass;
    }

    @Override
    public ServiceInstance getSuperSubscriberInfo() {
        // A null parent class means there is no superclass info, so callers get null.
        if(superSubscriberInfoClass == null) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor. Both reflective failures
            // are rethrown unchecked, so callers never see a checked exception.
            return superSubscriberInfoClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected EventSubscriberMethod createSubscriberMethod(String methodName, Class<?> eventType) {
        return createSubscriberMethodFull(methodName,eventType,ThreadMode.POSTING,0,false);
    }

    protected EventSubscriberMethod createSubscriberMethodWithMode(String methodName, Class<?> eventType, ThreadMode threadMode) {
        return createSubscriberMethodFull(methodName, eventType, threadMode, 0, false);
    }

    protected EventSubscriberMethod createSubscriberMethodFull(String methodName, Class<?> eventType, ThreadMode threadMode,
                                                               int priority, boolean sticky) {
        try {
            // getDeclaredMethod finds only methods declared on subscriberClass itself, not
            // inherited ones, and the parameter list must be exactly eventType. A miss becomes an
            // EventBusException that names the class.
            Method method = subscriberClass.getDeclaredMethod(methodName, eventType);
            return new EventSubscriberMethod(method, eventType, threadMode, priority, sticky);
        } catch (NoSuchMethodException e) {
            throw new EventBusException("Could not find subscriber method in " + subscriberClass +
                    ". Maybe a missing ProGuard rule?", e);
        }
    }
}
