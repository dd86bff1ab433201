package unnamed;

import java.util.Map;

/**
 * Reads values from string maps.
 */
public final class MapValues {

    private MapValues() {
    }

    /**
     * The value under key, or defaultValue when the map is null or has no value there.
     */
    public static String getString(Map<String, String> map, String key, String defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        String value = map.get(key);
        return value == null ? defaultValue : value;
    }
}
