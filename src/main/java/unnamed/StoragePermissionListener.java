/*
 * Receives the storage permission result for a popup-mode FileDownloadClickListener. On grant it
 * runs the popup's open-or-download action with the listener's popup, context and collection
 * object. A denial does nothing, and a rationale case shows a dialog of the denied permissions.
 */
package unnamed;

import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;

import java.util.List;

class StoragePermissionListener implements PermissionListener {

    final FileDownloadClickListener downloadListener;

    StoragePermissionListener(FileDownloadClickListener listener) {
        this.downloadListener = listener;
    }

    @Override
    public void onGranted() {
        // Relies on the listener having been built in popup mode; a chat-list listener would
        // supply a null popup.
        FileClickPopupMenu.handleFileAction(downloadListener.popupMenu, downloadListener.context, downloadListener.collectionObject);
    }

    @Override
    public void onDenied(List<String> deniedPermissions) {
    }

    @Override
    public void onShouldShowRationale(List<String> deniedPermissions) {
        PermissionRequest.showDialog(downloadListener.context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
    }

}
