package com.welbefen.kit.runtimepermission;

import java.util.List;

public interface PermissionListener {

    /** All requested permissions are granted. */
    void onGranted();

    /** Some permissions were refused; they may be asked for again. */
    default void onDenied(List<String> deniedPermissions) {
    }

    /** Some permissions were refused for good ("don't ask again"); only the settings can grant them. */
    default void onShouldShowRationale(List<String> deniedPermissions) {
    }
}
