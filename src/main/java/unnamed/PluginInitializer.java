package unnamed;

import android.content.Context;

/**
 * Kit start-up step for plugins. It keeps the application context it was first given (MXKit.init
 * may pass none on its first run); the native app plugins themselves are initialised per app when
 * the app list is synced (AppCenterController.isNeedInit).
 */
public class PluginInitializer {
    private static PluginInitializer instance;
    private Context context;

    private PluginInitializer() {
    }

    public static synchronized PluginInitializer getInstance() {
        if (instance == null) {
            instance = new PluginInitializer();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (context == null || this.context != null) {
            return;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
