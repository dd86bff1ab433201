/*
 * Accepts event nodes and reports which node subclasses it handles.
 */
package unnamed;

import java.util.Set;

public interface EventRegistry {
    void register(Node2 eventNode);
    Set<Class<? extends Node2 >> getEventTypes();

}
