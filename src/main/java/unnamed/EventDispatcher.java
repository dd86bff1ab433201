package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches events to the registry registered for the event's class.
 */
public class EventDispatcher {

    /**
     * The event registries, keyed by event class
     */
    private final Map<Class<? extends Node2>, EventRegistry> handlers = new HashMap<>(32);

    /**
     * Register the event registry for each of its event types
     *
     * @param registry The event registry
     */
    public void register(EventRegistry registry) {
        // A registry registered later for the same event type replaces the earlier one.
        for (Class<? extends Node2> type : registry.getEventTypes()) {
            handlers.put(type, registry);
        }
    }

    /**
     * Dispatch the event to the registry registered for its class, if any
     *
     * @param event The event to dispatch
     */
    public void dispatch(Node2 event) {
        // Lookup uses the exact runtime class, so subclasses of a registered type do not match.
        // Events with no registry are dropped.
        EventRegistry registry = handlers.get(event.getClass());
        if (registry != null) {
            registry.register(event);
        }
    }

}
