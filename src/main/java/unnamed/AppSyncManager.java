package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;

/**
 * Syncs the app list of the current identity's network from the server, as the server's
 * app_sync_signal does. Without a current identity nothing is requested.
 */
public class AppSyncManager {
    private static AppSyncManager instance;

    private AppSyncManager() {
    }

    public static synchronized AppSyncManager getInstance() {
        if (instance == null) {
            instance = new AppSyncManager();
        }
        return instance;
    }

    public void sync(Context context) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        UserIdentity identity = user.getCurrentIdentity();
        AppCenterController.getInstance().loadCurrentNetworkApps(context, identity.getId(), identity.getNetwork_id(), null);
    }
}
