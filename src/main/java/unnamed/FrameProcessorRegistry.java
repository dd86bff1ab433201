/*
 * Keeps a static map from names to builders: register stores a builder or replaces one with the
 * same name, create builds a new processor from it on each call or returns null for an unknown
 * name, and unregister removes one.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class FrameProcessorRegistry {
    private static Map<String, Builder> factories = new HashMap<>();

    public static void register(String name, Builder builder) {
        if (name != null && builder != null) {
            factories.put(name, builder);
        } else {
            throw new NullPointerException("Name or VideoFrameProcessorFactry can not be null");
        }
    }

    public static VideoFrameProcessor create(String name) {
        if (factories.containsKey(name)) {
            return factories.get(name).build();
        } else {
            return null;
        }
    }

    public static void unregister(String name) {
        if (name != null && factories.containsKey(name)) {
            factories.remove(name);
        } else {
            // Null or unknown names throw here, unlike create, which returns null for them.
            throw new RuntimeException("VideoFrameProcessorFactry with " + name + " does not exist");
        }
    }
}
