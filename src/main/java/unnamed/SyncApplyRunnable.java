/*
 * Applies a pan sync response to the local content provider on a worker thread, then reports
 * success and clears PanSyncManager's syncing flag. On a reset or first sync, the response is
 * treated as a full listing. Existing rows are marked first, the server time is saved, and this
 * identity's completed-upload rows are loaded. Each server item then updates a matching row or is
 * inserted. Loaded rows the server did not list are deleted, together with their local file when
 * it lies under the panfiles folder. Otherwise the response is a delta whose deleted, added,
 * renamed and changed arrays are applied in that order, after which its time string is saved. With
 * no current identity, only the flag is cleared.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.sp.MXSharePreferenceUtils;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.db.PanStoreDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SyncApplyRunnable implements Runnable {
    final SyncCallback syncCallback;
    final Object response;
    SyncApplyRunnable(SyncCallback syncCallback_, Object response_) {
        syncCallback = syncCallback_;
        response = response_;
    }
    @Override
    public void run() {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            // The response must be a fastjson JSONObject for both branches.
            JSONObject result = (JSONObject) response;
            if (syncCallback.resetSync || syncCallback.initialSync) {
                // Called before any row is written. Each row written by the full listing below
                // carries exist_status "Y".
                PanStoreDatabase.getInstance(syncCallback.getContext()).markNotExist("pan_store");
                JSONArray array = result.getJSONArray("items");
                // In the full-listing path the server time is saved before any rows change.
                long finalSyncTime = result.getLongValue("time");
                MXSharePreferenceUtils preferenceUtils = new MXSharePreferenceUtils(syncCallback.getContext());
                preferenceUtils.saveString(PanSyncManager.SYNC_TIME_KEY + "_" + account.getCurrentIdentity().getId(), String.valueOf(finalSyncTime));
                ContentResolver resolver = syncCallback.mContext.getContentResolver();
                Cursor cursor = null;
                List<CloudFileInfo> fileInfoList = new ArrayList<>();

                try {
                    // Only this identity's rows with status upload_complete are loaded. A server
                    // item whose fid matches a row in another upload state is inserted as new, and
                    // such rows are never deleted below.
                    cursor = resolver.query(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), null, "current_user_id=? and " + "file_upload_status" + " = ?", new String[]{String.valueOf(account.getCurrentIdentity().getId()), "upload_complete"}, null);
                    if (cursor != null) {
                        while(cursor.moveToNext()) {
                            CloudFileInfo cloudFileInfo = new CloudFileInfo();
                            // The fields are reused: createTime holds fid, updateTime holds the
                            // parent id and path holds the name. The matching, delete and
                            // file-path code below reads them back with these meanings.
                            cloudFileInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("fid")));
                            cloudFileInfo.setUpdateTime(cursor.getLong(cursor.getColumnIndex("parent")));
                            cloudFileInfo.setPath(cursor.getString(cursor.getColumnIndex("name")));
                            fileInfoList.add(cloudFileInfo);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                List<CloudFileInfo> duplicateList = new ArrayList<>();

                // Each server item does a linear scan of the loaded rows, so the work grows with
                // items times rows.
                for(int i = 0; i < array.size(); ++i) {
                    JSONObject item = array.getJSONObject(i);
                    long fid = item.getLong("fid");
                    ContentValues contentValues = CloudFileInfo.toContentValues(item, account);
                    contentValues.put("exist_status", "Y");
                    boolean duplicate = false;
                    Iterator itemIterator = fileInfoList.iterator();

                    while(itemIterator.hasNext()) {
                        CloudFileInfo info = (CloudFileInfo)itemIterator.next();
                        // Example: loaded fids 1, 2, 3 and server items 2, 4. Item 2 updates its
                        // row and is recorded as a duplicate, item 4 is inserted, and 1 and 3 are
                        // left for deletion.
                        if (info.getCreateTime() == fid) {
                            duplicate = true;
                            duplicateList.add(info);
                            resolver.update(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), contentValues, "fid=? and current_user_id=?", new String[]{String.valueOf(fid), String.valueOf(account.getCurrentIdentity().getId())});
                            break;
                        }
                    }

                    if (!duplicate) {
                        resolver.insert(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), contentValues);
                    }
                }

                // The duplicate list holds objects taken from fileInfoList itself, so what remains
                // is every loaded row the server did not list.
                fileInfoList.removeAll(duplicateList);

                // Files no longer on the server: drop the row and the local copy
                Iterator removedIterator = fileInfoList.iterator();
                while(removedIterator.hasNext()) {
                    CloudFileInfo info = (CloudFileInfo)removedIterator.next();
                    resolver.delete(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), "fid=? and current_user_id=?", new String[]{String.valueOf(info.getCreateTime()), String.valueOf(account.getCurrentIdentity().getId())});

                    // The local folder comes from the parent id stored in updateTime. The
                    // separator check avoids a doubled slash, so both "/a" and "a" become
                    // panfiles/a.
                    String medium = (new PanRepository()).buildFilePath(syncCallback.mContext, String.valueOf(info.getUpdateTime()));
                    String folderPath;
                    if (medium.startsWith(File.separator)) {
                        folderPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles" + medium;
                    } else {
                        folderPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + medium;
                    }

                    String filePath = folderPath + File.separator + info.getPath();
                    File file = new File(filePath);
                    File panRoot = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles");
                    // The file is deleted only when its canonical path resolves under the panfiles
                    // root. A name whose ".." leads outside the root is left on disk even though
                    // its row is gone.
                    if (isInside(panRoot, file) && file.exists()) {
                        file.delete();
                    }
                }
            } else {
                ContentResolver resolver = syncCallback.mContext.getContentResolver();
                // Arrays missing from the response come back null and their step is skipped.
                JSONArray deletedArray = result.getJSONArray("deleted");
                JSONArray addedArray = result.getJSONArray("added");
                JSONArray renamedArray = result.getJSONArray("renamed");
                JSONArray changedArray = result.getJSONArray("changed");
                String finalSyncTime = result.getString("time");
                if (deletedArray != null) {
                    for(int j = 0; j < deletedArray.size(); ++j) {
                        long deletedFid = deletedArray.getLong(j);
                        // Deletions run first, so a fid that is both deleted and added in the same
                        // response ends up present.
                        PanStoreDatabase.getInstance(syncCallback.viewCallback.getContext()).removeFileEntry(account.getCurrentIdentity().getId(), deletedFid);
                    }
                }

                if (addedArray != null) {
                    for(int j = 0; j < addedArray.size(); ++j) {
                        JSONObject item = addedArray.getJSONObject(j);
                        long fid = item.getLong("fid");
                        Cursor cursor = null;

                        try {
                            // This is an upsert: an existing row for this identity and fid is
                            // updated, otherwise a new row is inserted.
                            cursor = resolver.query(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), null, "current_user_id=? and fid = ?", new String[]{String.valueOf(account.getCurrentIdentity().getId()), String.valueOf(fid)}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                ContentValues contentValues = CloudFileInfo.toContentValues(item, account);
                                resolver.update(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), contentValues, "fid=? and current_user_id=?", new String[]{String.valueOf(fid), String.valueOf(account.getCurrentIdentity().getId())});
                            } else {
                                ContentValues contentValues = CloudFileInfo.toContentValues(item, account);
                                resolver.insert(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), contentValues);
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }

                        }
                    }
                }

                if (renamedArray != null) {
                    for(int j = 0; j < renamedArray.size(); ++j) {
                        JSONObject item = renamedArray.getJSONObject(j);
                        long fid = item.getLong("fid");
                        ContentValues contentValues = CloudFileInfo.toContentValues(item, account);
                        String[] selectionArgs = new String[]{String.valueOf(fid), String.valueOf(account.getCurrentIdentity().getId())};
                        // Renames only update. If no row exists for the fid, nothing is written.
                        resolver.update(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), contentValues, "fid=? and current_user_id=?", selectionArgs);
                    }
                }

                if (changedArray != null) {
                    for(int j = 0; j < changedArray.size(); ++j) {
                        JSONObject panFile = changedArray.getJSONObject(j);
                        long fid = panFile.getLong("fid");
                        ContentValues values = CloudFileInfo.toContentValues(panFile, account);
                        // A changed file replaces its row completely: the old entry is removed,
                        // then a fresh row is inserted from the server data.
                        PanStoreDatabase.getInstance(syncCallback.viewCallback.getContext()).removeFileEntry(account.getCurrentIdentity().getId(), fid);
                        resolver.insert(PanStoreContract.PanStoreColumns.getContentUri(syncCallback.mContext), values);
                    }
                }

                MXSharePreferenceUtils preferenceUtils_ = new MXSharePreferenceUtils(syncCallback.getContext());
                TextUtils.equals(finalSyncTime, "0");

                // In the delta path the time is saved only after all four arrays have been
                // applied.
                preferenceUtils_.saveString(PanSyncManager.SYNC_TIME_KEY + "_" + account.getCurrentIdentity().getId(), finalSyncTime);
            }

            // The raw response goes to the view callback on this worker thread, before the flag is
            // cleared.
            syncCallback.viewCallback.success(response);
            PanSyncManager.setSyncing(syncCallback.manager, false);
        } else {
            PanSyncManager.setSyncing(syncCallback.manager, false);
        }
    }

    /**
     * Tells whether a file lies strictly inside a base folder, comparing canonical paths so that
     * links and ".." are resolved first.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator excludes the base itself and similarly named siblings. For
            // example, /sd/panfiles2/x does not start with /sd/panfiles/.
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so nothing is deleted.
            return false;
        }
    }
}
