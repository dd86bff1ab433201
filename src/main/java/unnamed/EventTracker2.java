package unnamed;

import java.util.Map;

/**
 * Records user events for tracking: a named event with key-value properties, or an event object.
 */
public interface EventTracker2 {

    void trackEvent(String eventName, Map<String, Object> kvs);

    void trackObject(TrackingEvent bean);
}
