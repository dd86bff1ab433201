package unnamed;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

/**
 * An app found by search: the app behind a search result row.
 */
public class AppSearchItem extends CardInfo {

    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
