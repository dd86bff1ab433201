/*
 * Acts on the upload menu of the pan screen, matching the chosen entry's text against string
 * resources rather than relying on its index. The file upload option opens the file picker and the
 * album option opens image selection. The camera option requests the camera permission through
 * PermissionCallBack. The new-folder option builds a dialog with a name field wired to
 * CreateFolderListener and CancelDialogListener.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.List;

import unnamed.Utils;

/**
 * 上传文件操作菜单监听器
 */
class UploadOptionListener implements DialogInterface.OnClickListener {

    final PanMainActivity owner;

    /**
     * Menu labels in display order. The which index reads from this list, so it must hold the same
     * strings the menu shows.
     */
    final List items;

    UploadOptionListener(PanMainActivity owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (items.get(which).equals(owner.getResources().getString(R.string.mx_pan_upload_files))) {
            // The file and album options act only when the read permission is already held;
            // otherwise the tap does nothing, and no request is made here.
            if (Utils.hasPermission(owner, "android.permission.READ_EXTERNAL_STORAGE")) {
                FilePickerActivity.startPicker(owner, true, 15);
            }
        } else if (items.get(which).equals(owner.getResources().getString(R.string.mx_pan_upload_files_from_album))) {
            // From TIRAMISU on, image access is checked with READ_MEDIA_IMAGES; older versions
            // check READ_EXTERNAL_STORAGE.
            if (Utils.hasPermission(owner, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE")) {
                owner.selectImageFromAlbum();
            }
        } else if (items.get(which).equals(owner.getResources().getString(R.string.mx_pan_upload_files_from_camera))) {
            PanMainActivity.getPermissionRequest(owner).requestPermissions(new String[]{"android.permission.CAMERA"}, new PermissionCallBack(this));
        } else if (items.get(which).equals(owner.getResources().getString(R.string.mx_pan_create_new_files))) {
            MXDialog.Builder builder = new MXDialog.Builder(owner);
            builder.setMessage(R.string.mx_pan_create_new_files);
            EditText input = new EditText(owner);
            input.setHint(owner.getResources().getString(R.string.mx_pan_please_input_dir_name));
            input.setBackground(owner.getResources().getDrawable(R.drawable.mx_pan_create_new_file_bg));
            input.setTextSize(13.0F);
            input.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            input.requestFocus();
            builder.setView(input);
            builder.setPositiveButton(R.string.mx_pan_create, new CreateFolderListener(this, input));
            builder.setNegativeButton(R.string.mx_pan_cancel, new CancelDialogListener(this));
            Dialog createFolderDialog = builder.create();
            // The soft keyboard is asked to show with the dialog, and CreateFolderListener hides
            // it again once the folder is requested.
            createFolderDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            createFolderDialog.show();
        }
    }
}
