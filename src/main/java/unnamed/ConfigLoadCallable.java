/*
 * Packages a ConfigLoader.load call on a stored context and parameter map as a Callable, so an
 * executor can run it away from the caller's thread.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

final class ConfigLoadCallable implements Callable {
    final Context context;
    final ConfigLoader loader;
    final HashMap params;

    ConfigLoadCallable(ConfigLoader configLoader, Context context, HashMap params) {
        this.loader = configLoader;
        this.context = context;
        this.params = params;
    }

    private String loadConfig() throws Exception {
        return ConfigLoader.load(this.context, this.params);
    }

    /**
     * Any exception thrown by load propagates out of call to whoever runs or awaits the task.
     */
    @Override // java.util.concurrent.Callable
    public final Object call() throws Exception {
        return ConfigLoader.load(this.context, this.params);
    }
}
