/*
 * Forwards user and object tracking events to a single delegate tracker and drops them while no
 * delegate is held. The one instance is created when the nested holder class is first initialised,
 * which happens on the first getInstance call.
 */
package unnamed;

import java.util.Map;

/**
 * 事件跟踪埋点委托类
 */

public class DelegatingEventTracker implements EventTracker2 {

    private EventTracker2 delegate;


    private DelegatingEventTracker() {
    }

    /**
     * 提供唯一的全局实例
     * 
     * @return 委托埋点实例
     */
    public static DelegatingEventTracker getInstance() {
        return InstanceHolder.INSTANCE;

    }

    /**
     * 跟踪记录用户事件
     * 
     * @param eventName
     *            事件名
     * @param kvs
     *            键值属性
     */
    @Override
    public void trackEvent(String eventName, Map<String, Object> kvs) {
        // With no delegate the event is discarded, not queued.
        if (delegate != null) {
            delegate.trackEvent(eventName, kvs);
        }
    }

    /**
     * 跟踪记录对象事件
     * 
     * @param bean
     *            待记录的对象
     */
    @Override
    public void trackObject(TrackingEvent bean) {
        if (delegate != null) {
            delegate.trackObject(bean);
        }
    }


    private static class InstanceHolder {
        private static DelegatingEventTracker INSTANCE = new DelegatingEventTracker();
    }

}
