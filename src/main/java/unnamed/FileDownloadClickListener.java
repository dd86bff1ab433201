package unnamed;

import android.content.Context;
import android.view.View;

import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.runtimepermission.PermissionRequest;

class FileDownloadClickListener implements View.OnClickListener {

    final FileClickPopupMenu popupMenu;
    final Context context;
    final CollectionObject collectionObject;


    FileDownloadClickListener(FileClickPopupMenu menu, Context ctx, CollectionObject collectionObject) {
        this.popupMenu = menu;
        this.context = ctx;
        this.collectionObject = collectionObject;

    }

    @Override
    public void onClick(View view) {
        // With no permission name returned, the action runs at once, with no request and no
        // dismiss. Otherwise the popup closes right after requesting, and a grant runs the action
        // later through StoragePermissionListener.
        String permission = PermissionRequest.getWriteExternalStoragePermission();
        if (permission == null) {
            FileClickPopupMenu.handleFileAction(popupMenu, context, collectionObject);
            return;
        }

        FileClickPopupMenu.getPermissionRequest(popupMenu).requestPermissions(
                new String[]{permission}, new StoragePermissionListener(this));
        popupMenu.dismiss();
    }
}
