package unnamed;

import android.view.View;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

/**
 * Listeners for the install button of an app center row.
 */
public final class AppInstallListeners {

    private AppInstallListeners() {
    }

    /**
     * Told when the install (or upgrade) button of an app row is tapped.
     */
    public interface AppInstallListener {
        boolean onInstall(AppInfo appInfo, View clickView);
    }

    public interface OnInstallListener extends AppInstallListener {
    }
}
