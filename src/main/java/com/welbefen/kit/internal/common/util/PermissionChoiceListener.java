/*
 * Handles a two-item capture choice dialog. Index 0 requests the camera and audio permissions and,
 * once they are granted, starts ConversationMessageCameraActivity for a result with code 4. Any
 * other index leads to video capture: it first asks for the write-storage permission that
 * PermissionRequest returns when that value is non-null, and starts video directly when it is
 * null. The storage path continues in StoragePermissionListener, which reads this object's context
 * and requestCode.
 */
package com.welbefen.kit.internal.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class PermissionChoiceListener implements DialogInterface.OnClickListener {

    private final PermissionRequest permissionRequest;
    final Context context;
    /**
     * Request code passed to WBSysUtils.startVideoActivity on the video path; the camera path uses
     * the literal 4 instead.
     */
    final int requestCode;

    PermissionChoiceListener(PermissionRequest permissionRequest, Context context, int requestCode) {
        this.permissionRequest = permissionRequest;
        this.context = context;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(context, ConversationMessageCameraActivity.class);
                        ((Activity) context).startActivityForResult(intent, 4);
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }

                    @Override
                    public void onShouldShowRationale(List<String> deniedPermissions) {
                        PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                    }
                });
                break;
            default:

                /**
                 * 动态请求sdcard读写权限
                 **/
                String permissionStr = PermissionRequest.getWriteExternalStoragePermission();
                // When no permission name is returned, video capture starts at once without any
                // request.
                if(permissionStr == null){
                    WBSysUtils.startVideoActivity(context, requestCode);
                }else{
                    permissionRequest.requestPermissions(new String[]{permissionStr}, new StoragePermissionListener(this));
                }

                break;
        }
    }
}
