/*
 * Keeps URLs in an in-memory HashMap keyed by string; put replaces any existing entry, and get
 * returns null for unknown keys.
 */
package unnamed;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UrlStore2 implements UrlStore {
    private Map<String, URL> urls = new HashMap<String, URL>();

    @Override
    public void put(String key, URL data) {
        this.urls.put(key, data);
    }

    @Override
    public URL get(String key) {
        return this.urls.get(key);
    }

    @Override
    public void remove(String key) {
        this.urls.remove(key);
    }
}
