/*
 * Continues PermissionChoiceListener's video path after the storage permission request: a grant
 * starts the video activity with the captured context and request code, and a rationale request
 * shows the explanation dialog built from the denied permission names.
 */
package com.welbefen.kit.internal.common.util;

import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class StoragePermissionListener implements PermissionListener {

    private final PermissionChoiceListener choiceListener;

    StoragePermissionListener(PermissionChoiceListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    @Override
    public void onGranted() {
        WBSysUtils.startVideoActivity(choiceListener.context, choiceListener.requestCode);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {

    }

    @Override
    public void onShouldShowRationale(List<String> deniedPermissions) {
        PermissionRequest.showDialog(choiceListener.context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }
}
