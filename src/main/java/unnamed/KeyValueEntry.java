/*
 * Mutable holder of a key, a value and string attributes; the attribute map starts empty, and
 * setAttributes stores the given map itself, which getAttributes returns and callers can modify.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class KeyValueEntry implements WeexBridgeBase {
    private String key;

    private String value;

    private Map<String, String> attributes = new HashMap<String, String>();


    public String getKey() {
        return key;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
