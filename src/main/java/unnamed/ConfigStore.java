/*
 * Keeps one ConfigStore per package name in a static, lock-guarded map and builds a
 * DefaultConfigStore the first time a package is requested; later calls get that same object.
 * getDefault uses the app's own package. Subclasses supply loading from a stream, single puts, and
 * the source and tracking policy.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public abstract class ConfigStore implements ConfigOptions {
    private static final Map<String, ConfigStore> instances = new HashMap<>();
    private static final Object LOCK = new Object();

    public static ConfigStore getDefault(Context context) {
        Context c = context.getApplicationContext();
        if (c != null) {
            context = c;
        }
        return getForPackage(context, context.getPackageName());
    }

    /**
     * Returns the cached instance for the package, creating it on first use.
     */
    public static ConfigStore getForPackage(Context context, String packageName) {
        // Lookup and insert share one lock, so concurrent first calls for a package still create
        // only one store, built with the first caller's context.
        synchronized (LOCK) {
            ConfigStore store = instances.get(packageName);
            if (store != null) {
                return store;
            } else {
                store = new DefaultConfigStore(context, packageName);
                instances.put(packageName, store);
            }
            return store;
        }
    }

    public abstract void load(InputStream inputStream);

    public abstract void put(String key, String value);

    public abstract void setConfigSource(ConfigSource source);

    public abstract void setTrackingPolicy(StreamSource policy);
}
