/*
 * Single-method listener that receives a node, an event name and a map of string parameters.
 */
package unnamed;

import java.util.Map;

public interface Callback2 {
    void onEvent(Node2 node, String event, Map<String, String>params);
}
