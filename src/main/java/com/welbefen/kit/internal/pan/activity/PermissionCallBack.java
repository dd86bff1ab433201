/*
 * Receives the result of the camera permission request made by UploadOptionListener. A grant
 * starts the camera capture, a plain denial does nothing, and a rationale case shows a dialog
 * built from the denied permissions.
 */
package com.welbefen.kit.internal.pan.activity;

import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class PermissionCallBack implements PermissionListener {

    final UploadOptionListener uploadListener;

    PermissionCallBack(UploadOptionListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public void onGranted() {
        PanMainActivity.takePhotoFromCamera(uploadListener.owner);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
    }

    @Override
    public void onShouldShowRationale(List<String> deniedPermissions) {
        PermissionRequest.showDialog(uploadListener.owner, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }
}
