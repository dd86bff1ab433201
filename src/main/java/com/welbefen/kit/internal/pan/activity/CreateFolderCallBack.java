/*
 * Handles the server reply to a create-folder request started by CreateFolderListener. On failure
 * it hides the soft keyboard bound to the name field and defers to the base callback. On success
 * it writes the new folder into the local pan store through the content resolver and builds a
 * CloudFileInfo from the same JSON. It then puts that entry first in the directory list and
 * rebuilds the combined list as directories followed by files. Finally it shows the list and hides
 * the empty-folder layout.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.db.PanStoreContract;

import unnamed.CloudFileInfo;
import unnamed.FileUtils2;
import unnamed.Utils;

class CreateFolderCallBack extends WBViewCallBack {

    final CreateFolderListener listener;

    CreateFolderCallBack(CreateFolderListener listener, Context context) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void failure(MXError error) {
        PanMainActivity.getInputMethodManager(listener.uploadListener.owner).hideSoftInputFromWindow(listener.input.getWindowToken(), 0);
        super.failure(error);
    }

    @Override
    public void success(Object result) {
        super.success(result);
        PanMainActivity pan = listener.uploadListener.owner;
        // Moves the adapter's selected position down by one because the new folder goes in at
        // index 0 and pushes every existing row down; for example, a selection at 3 becomes 4.
        PanMainActivity.getAdapter(pan).setSelectedPosition(PanMainActivity.getAdapter(pan).getSelectedPosition() + 1);
        ContentResolver resolver = pan.getContentResolver();
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        JSONObject jsonDir = (JSONObject) result;
        ContentValues values = CloudFileInfo.toContentValues(jsonDir, userAccount);
        Uri uri = PanStoreContract.PanStoreColumns.getContentUri(pan);
        resolver.insert(uri, values);
        CloudFileInfo newFolder = new CloudFileInfo();
        // The CloudFileInfo slots are filled from differently named JSON keys. ItemClickListener
        // reads the id back through getCreateTime and the type through getCreator, so this mapping
        // must match the one used for loaded rows.
        newFolder.setCreateTime(jsonDir.getLong("fid"));
        newFolder.setUpdateTime(jsonDir.getLong("parent"));
        newFolder.setPath(jsonDir.getString("name"));
        newFolder.setSize(jsonDir.getLong("size"));
        newFolder.setSyncTime(jsonDir.getLong("c_atime"));
        newFolder.setLastSyncTime(jsonDir.getLong("c_ctime"));
        newFolder.setLocalTime(jsonDir.getLong("c_mtime"));
        newFolder.setFileUrl(jsonDir.getString("creator"));
        newFolder.setThumbnailUrl(jsonDir.getString("editor"));
        newFolder.setCreator(jsonDir.getString("type"));
        // Marks the row as uploaded in the editor slot, which ItemClickListener passes to the
        // upload status lookup before a file can be opened.
        newFolder.setEditor("upload_complete");
        String iconUrl = jsonDir.getString("icon");
        newFolder.setIcon(Utils.toThumbnailUrl(iconUrl));
        // The list draws a row's icon from its version, as the loaded rows get it from their icon.
        newFolder.setVersion(FileUtils2.getIconFlag(iconUrl));
        PanMainActivity.getDirectoryItems(pan).add(0, newFolder);
        // Rebuilds the combined list from scratch so that directories, including the new one, stay
        // ahead of files.
        PanMainActivity.getAllItems(pan).clear();
        PanMainActivity.getAllItems(pan).addAll(PanMainActivity.getDirectoryItems(pan));
        PanMainActivity.getAllItems(pan).addAll(PanMainActivity.getFileItems(pan));
        PanMainActivity.getAdapter(pan).notifyDataSetChanged();
        PanMainActivity.getListView(pan).setVisibility(View.VISIBLE);
        PanMainActivity.getEmptyFolderLayout(pan).setVisibility(View.GONE);
    }
}
