/*
 * Reacts to a tap on a row of the pan file list and routes it by the row's type string. Group and
 * directory rows become the new parent id and trigger a reload of the list with request code
 * 20002. When browsing, a file row either opens or shows a stop-download prompt. When the activity
 * was opened for a conversation or from JavaScript, a file row asks whether to send the file.
 * Sharing mode is switched off on every tap, before any check.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.ui.widget.MXDialog;

import unnamed.CloudFileInfo;
import unnamed.DownloadStatusManager;
import unnamed.PanUploadManager;

/**
 * 文件列表项点击监听器：目录导航、文件预览/发送
 */
class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final PanMainActivity owner;

    ItemClickListener(PanMainActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
        PanMainActivity.setSharingMode(owner, false);
        // Negative ids return at once, and so does an id larger than the size of the combined
        // list.
        if (id < 0) {
            return;
        }
        if (PanMainActivity.getAllItems(owner).size() < id) {
            return;
        }
        // 列表数据按 id 取值
        int index = (int) id;
        switch (PanMainActivity.getAllItems(owner).get(index).getCreator()) {
            case "group": {
                PanMainActivity.setPendingSearchEmpty(owner, true);
                PanMainActivity.getFileSharingLayout(owner).setVisibility(View.GONE);
                PanMainActivity.setParentId(owner, PanMainActivity.getAllItems(owner).get(index).getCreateTime());
                PanMainActivity.loadFileList(owner, PanMainActivity.getParentId(owner), false, PanMainActivity.getAllItems(owner).get(index).getPath(), 20002);
                break;
            }
            case "dir": {
                // Only a directory opened from the root, where the parent id is 0, clears the
                // pending-search-empty flag; deeper directories leave it as an earlier group tap
                // set it.
                if (PanMainActivity.getParentId(owner) == 0) {
                    PanMainActivity.setPendingSearchEmpty(owner, false);
                }
                if (PanMainActivity.getSearchHeader(owner).getVisibility() == View.VISIBLE) {
                    // While the search header is visible, the new directory's id is recorded in
                    // the pending search parameters under the current search condition key.
                    PanMainActivity.getPendingSearchParams(owner).put(PanMainActivity.getSearchCondition(owner), PanMainActivity.getAllItems(owner).get(index).getCreateTime());
                }
                PanMainActivity.getFileSharingLayout(owner).setVisibility(View.GONE);
                // The parent id must be set before loadFileList, which receives it as the folder
                // to load along with the row's path.
                PanMainActivity.setParentId(owner, PanMainActivity.getAllItems(owner).get(index).getCreateTime());
                PanMainActivity.loadFileList(owner, PanMainActivity.getParentId(owner), false, PanMainActivity.getAllItems(owner).get(index).getPath(), 20002);
                // Only the directory branch refreshes the save button; the group branch does not.
                PanMainActivity.refreshSaveButton(owner);
                break;
            }
            case "file": {
                // Browsing means no conversation id (negative) and not opened from JavaScript.
                // Here a file responds only when its upload status is upload_complete: while its
                // download is loading a stop prompt is shown, and otherwise the file opens.
                if (PanMainActivity.getConversationId(owner) < 0 && !PanMainActivity.isJsOpenPan(owner)) {
                    CloudFileInfo fileItem = PanMainActivity.getAllItems(owner).get(index);
                    // The status field is turned into the item's content URI, and that URI string
                    // keys both the upload and the download status lookups.
                    String status = PanStoreContract.PanStoreColumns.getItemUri(owner, fileItem.getStatus()).toString();
                    String uploadStatus = PanUploadManager.getInstance().getUploadStatus(status, fileItem.getEditor());
                    if (TextUtils.equals(uploadStatus, "upload_complete")) {
                        String downloadStatus = DownloadStatusManager.getInstance().getDownloadStatus(status, fileItem.getType());
                        if (TextUtils.equals(downloadStatus, "download_loading")) {
                            PanMainActivity.showDownloadStopDialog(owner, fileItem);
                        } else {
                            owner.openFile(index);
                        }
                    }
                } else {
                    // Picking mode asks for confirmation before sending. The row id and the list
                    // id go to SendToConversationListener, which carries them on to the send
                    // callbacks.
                    long itemId = PanMainActivity.getAllItems(owner).get(index).getCreateTime();
                    MXDialog.Builder builder = new MXDialog.Builder(owner);
                    builder.setMessage(owner.getResources().getString(R.string.mx_pan_send_file_to_conversation));
                    builder.setPositiveButton(owner.getResources().getString(R.string.mx_dialog_ok), new SendToConversationListener(this, itemId, id));
                    builder.setNegativeButton(owner.getResources().getString(R.string.mx_cancel), new CancelClickListener(this));
                    Dialog sharedDialog = builder.create();
                    sharedDialog.show();
                }
                break;
            }
            default:
                break;
        }
    }
}
