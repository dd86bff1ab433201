/*
 * Describes one event-bus subscriber method, with its event type, delivery thread mode, priority
 * and sticky flag. Two instances are equal when the declaring class, method name and event type
 * all match.
 */
package unnamed;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.ThreadMode;

public class EventSubscriberMethod {
    /**
     * Lazily built identity key that stays null until buildMethodString runs; a method onEvent on
     * com.a.Foo taking com.a.Msg yields "com.a.Foo#onEvent(com.a.Msg", with no closing
     * parenthesis.
     */
    String methodString;
    final Method method; // 订阅方法
    final ThreadMode threadMode;  // 订阅线程
    final Class<?> eventType;  // 参数类型
    final int priority;  // 优先级
    final boolean sticky;  //是否接收粘性事件

    public EventSubscriberMethod(Method method, Class<?> eventType, ThreadMode threadMode, int priority, boolean sticky) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
    }

    /**
     * Synchronized so that concurrent equals calls build the key only once; later calls see a
     * non-null key and do nothing.
     */
    private synchronized void buildMethodString() {
        if (methodString == null) {
            StringBuilder builder = new StringBuilder(64);
            builder.append(method.getDeclaringClass().getName());
            builder.append('#').append(method.getName());
            builder.append('(').append(eventType.getName());
            methodString = builder.toString();
        }
    }

    /**
     * 同时参数相同
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof EventSubscriberMethod) {
            // Both sides build their key first, since either may still be null.
            this.buildMethodString();
            EventSubscriberMethod otherEventSubscriberMethod = (EventSubscriberMethod) other;
            otherEventSubscriberMethod.buildMethodString();
            return methodString.equals(otherEventSubscriberMethod.methodString);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Method.hashCode depends only on the declaring class name and method name, and both are
        // part of the key, so equal objects share a hash code.
        return method.hashCode();
    }
}
