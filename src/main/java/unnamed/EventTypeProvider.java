/*
 * Reports TildeValue as the one and only event type this abstract registry exposes.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

abstract class EventTypeProvider implements EventRegistry {
    @Override
    public Set<Class<? extends Node2>> getEventTypes() {
        return Collections.singleton(TildeValue.class);
    }
}
