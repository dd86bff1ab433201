package unnamed;

import android.content.Context;

import com.welbefen.kit.MXKit;

/**
 * On return to the foreground, syncs the app list from the server when the kit is configured to
 * force app refreshes.
 */
public class AppRefreshHelper {
    private static AppRefreshHelper instance;

    private AppRefreshHelper() {
    }

    public static synchronized AppRefreshHelper getInstance() {
        if (instance == null) {
            instance = new AppRefreshHelper();
        }
        return instance;
    }

    public void handle(Context context) {
        if (MXKit.getInstance().getKitConfiguration() == null
                || !MXKit.getInstance().getKitConfiguration().isAppForceRefresh()) {
            return;
        }
        AppSyncManager.getInstance().sync(context);
    }
}
