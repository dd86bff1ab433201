package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Whether the Tencent map service can be used: the app must carry its key, the manifest
 * meta-data "TencentMapSDK" the map SDK reads.
 */
public final class ServiceChecker {

    private ServiceChecker() {
    }

    public static boolean isAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData != null && !TextUtils.isEmpty(metaData.getString("TencentMapSDK"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
