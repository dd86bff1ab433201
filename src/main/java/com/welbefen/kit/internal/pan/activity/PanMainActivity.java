/*
 * Lists a user's cloud-drive folders and files from a local content provider, and runs uploads,
 * downloads, moves, saves into the drive and searches over it. Every listing change goes through
 * one loader: a Bundle built by restartFileLoader or a direct restartLoader call becomes QueryArgs
 * in onCreateLoader. onLoadFinished then copies folder, title and mode back into fields, splits
 * rows into group, folder and file lists, and re-sorts them. The same activity also opens in
 * moving mode (started by its own callback with move extras), in save mode (save_to_pan) and in
 * selectable mode for a Cordova caller. A singleton CallbackManager holds one callback,
 * re-registered on every onResume, whose onUpdate reloads the list or the search results.
 */
package com.welbefen.kit.internal.pan.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.internal.takephoto.app.TakePhotoActivity;
import com.welbefen.kit.internal.takephoto.model.TImage;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import unnamed.ChatSettings;
import unnamed.CallbackManager;
import unnamed.CloudFileInfo;
import unnamed.ContentCursorLoader;
import unnamed.CursorResult;
import unnamed.DownloadStatusManager;
import unnamed.FileUtils2;
import unnamed.FileViewTool;
import unnamed.NameUtils;
import unnamed.PanFileListAdapter;
import unnamed.PanRepository;
import unnamed.PanSyncManager;
import unnamed.PanUploadManager;
import unnamed.QueryArgs;
import unnamed.TakeResult;

/**
 * Extends TakePhotoActivity so capturePhoto can use getTakePhoto and receive takeSuccess. It also
 * serves as its own loader callback, as the click listener for every header and bottom-bar view,
 * and as the pull-to-refresh listener of the XListView.
 */
public class PanMainActivity extends TakePhotoActivity implements LoaderManager.LoaderCallbacks<CursorResult>,
        View.OnClickListener, IXListViewListener {

    /**
     * Intent extra key for a Serializable List of SavePanFileInfo, read in initView;
     * saveResourcesToPan inserts and uploads each entry when the save button is pressed in save
     * mode.
     */
    public static final String SAVE_PAN_RES_KEY = "savePanResKey";

    /**
     * Intent extra key, defaulting to true, that decides whether saveNextPanFile finishes the
     * screen once the last queued id has been saved.
     */
    public static final String SAVE_AFTER_FINISH = "saveAfterFinish";

    /**
     * Request code whose OK result uploads the path kept in ChatSettings' title. onActivityResult
     * handles it beside code 2, the literal code 5 started for VideoActivity, and the literal code
     * 15, whose data carries a FilePickerParcelObject.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Request code for GalleryActivity, started from selectImageFromAlbum; its result carries the
     * all_path array and the IS_ORIGN_IMAGE_ENABLE flag.
     */
    private static final int REQUEST_PICK_IMAGE = 2;

    /**
     * The only loader id. Every query, including folder changes and search keystrokes, goes
     * through restartLoader with this id, so a new Bundle replaces the running query instead of
     * adding a second one.
     */
    private static final int LOADER_ID = 1001;

    /**
     * Values of the provider's type column. fillItems routes each row to groupItems, dirItems or
     * fileItems by matching this value, TYPE_DIR or TYPE_FILE, and rows with any other type are
     * read but added nowhere.
     */
    public static final String TYPE_GROUP = "group";

    public static final String TYPE_DIR = "dir";

    public static final String TYPE_FILE = "file";

    /**
     * Sort codes 0 to 5 equal the positions in the sort dialog and the cases of applySavedSort;
     * the chosen code is saved per account through savePanSortType.
     */
    private static int sortNameAsc = 0;

    private static int sortNameDesc = 1;

    private static int sortTimeAsc = 2;

    private static int sortTimeDesc = 3;

    private static int sortSizeAsc = 4;

    private static int sortSizeDesc = 5;

    /**
     * Preference key under which the sort dialog stores its last clicked position, read back to
     * preselect that entry next time.
     */
    private static String dialogKey = "pan_dialog_key";

    /**
     * Set by prepareCameraFile; selectImageFromAlbum stores its absolute path in ChatSettings
     * before opening the gallery.
     */
    private File cameraFile = null;

    private ImageButton titleLeftImageButton;

    private ImageButton addButton;

    private ImageButton sortButton;

    private TextView titleText;

    private TextView moveCloseText;

    private TextView moveSaveText;

    private ImageButton searchButton;

    private String panTitle;

    private PanFileListAdapter adapter;

    private EditText searchInput;

    private FileViewTool fileViewTool;

    private InputMethodManager inputMethodManager;

    private RelativeLayout emptyFolderLayout;

    private RelativeLayout emptySearchLayout;

    private RelativeLayout searchResultEmptyLayout;

    private RelativeLayout emptyShareLayout;

    private RelativeLayout emptyStartLayout;

    private View headerView;

    private XListView listView;

    /**
     * Flat list the adapter shows. Whenever it is rebuilt it holds groups, then folders, then
     * files, and positions from clicks and callbacks index into it.
     */
    private List<CloudFileInfo> allItems = new ArrayList<CloudFileInfo>();

    /**
     * Per-type buckets filled by fillItems. Sorting works on these and then reassembles allItems,
     * so the group, folder, file order survives every sort.
     */
    private List<CloudFileInfo> groupItems = new ArrayList<CloudFileInfo>();

    private List<CloudFileInfo> dirItems = new ArrayList<CloudFileInfo>();

    private List<CloudFileInfo> fileItems = new ArrayList<CloudFileInfo>();

    /**
     * Ids from the pan_file_id extra; saveNextPanFile consumes them from the front, one request at
     * a time.
     */
    private ArrayList<Integer> panFileIds;

    private List<SavePanFileInfo> savePanFiles;

    /**
     * Maps a search condition to a parent id. goBack reruns the search when the current condition
     * maps to the current parentId, and reloads the folder when the map is empty.
     */
    private Map<String, Long> pendingSearchParams = new HashMap<String, Long>();

    /**
     * Text of the search box, set by the TextWatcher and reused by reloadSearch and goBack as the
     * loader's condition.
     */
    private String searchCondition;

    /**
     * True while the shared area is shown; set by the sharing header click and overwritten by
     * onLoadFinished from the result's isGroup flag.
     */
    private boolean sharingMode = false;

    /**
     * Condition echoed back in the last CursorResult; at the top level a non-empty value selects
     * the search-result empty view in onLoadFinished.
     */
    private String loaderCondition;

    /**
     * Current folder, overwritten by each load result. 0 is the top level the screen first loads,
     * and the value is also the destination for uploads, moves and saves.
     */
    private long parentId = 0;

    /**
     * Stays -1 unless the conversation_id_to_start_pan extra is given. A value of 0 or more
     * becomes the adapter's more-menu position and hides the add and sort buttons after every
     * load.
     */
    private int conversationId = -1;

    /**
     * Set from the js_open_pan extra that startFromCordova puts; it makes the adapter rows
     * selectable.
     */
    private boolean jsOpenPan = false;

    /**
     * Save mode from the save_to_pan extra: the bottom bar saves into the current folder instead
     * of moving a file.
     */
    private boolean saveToPan;

    private boolean finishAfterSave = true;

    private LoaderManager loaderManager;

    private RelativeLayout fileSharingLayout;

    private TextView filesInfoText;

    private View defaultHeader;

    private View searchHeader;

    /**
     * Passed to the adapter after every load. onLoadFinished only ever sets it to true, for
     * top-level search or condition results; setPendingSearchEmpty is the only writer that can
     * clear it.
     */
    private boolean showTypeLabel;

    private LinearLayout moveOptionLayout;

    private TextView titleLeftButton;

    private String pendingFileName;

    private String pendingFileType;

    private boolean searchMode;

    /**
     * Read and written only through getLastSearchQuery and setLastSearchQuery.
     */
    private String lastSearchQuery = null;

    /**
     * From the moveFilesID extra: the fid of the file being moved, sent to moveFile and used to
     * find its local row afterwards.
     */
    private String moveFilesId;

    /**
     * Folder the moved file currently sits in, from the moveFilesParent extra; the save button
     * stays disabled while parentId equals it.
     */
    private String moveFilesParent;

    /**
     * Cleared once saveResourcesToPan has queued its files, which keeps updateSaveButton from
     * re-enabling the button on later loads.
     */
    private boolean saveEnabled = true;

    private PermissionRequest permissionRequest;

    /**
     * Static accessors like this one take the activity as a parameter and expose its private
     * fields and sort codes without an instance call.
     */
    static int getNameDescSort() {
        return sortNameDesc;
    }

    static int getTimeAscSort() {
        return sortTimeAsc;
    }

    static int getTimeDescSort() {
        return sortTimeDesc;
    }

    /**
     * Returns the live list, not a copy, so any change by a caller also changes what sortByName
     * and sortByTime reorder.
     */
    static List<CloudFileInfo> getDirectoryItems(PanMainActivity a) {
        return a.dirItems;
    }

    static int getSizeAscSort() {
        return sortSizeAsc;
    }

    static List<CloudFileInfo> getFileItems(PanMainActivity a) {
        return a.fileItems;
    }

    static int getSizeDescSort() {
        return sortSizeDesc;
    }

    /**
     * Raw ArrayList view of the same list that saveNextPanFile shrinks.
     */
    static ArrayList getPanFileIds(PanMainActivity a) {
        return a.panFileIds;
    }

    static String getDialogKey() {
        return dialogKey;
    }

    /**
     * Returns one chosen row to the caller as a FilePickerParcelObject and finishes. The path is
     * the row's local pan path, which fillItems keeps in the mime-type slot, when present.
     * Otherwise it is the download root plus the row name, and that file is created empty if
     * missing. The display name, extension and url slots carry the name, the type column and the
     * local original path.
     */
    private void finishWithPickedFile(int position, String fileId) {
        Intent returnIntent = new Intent();
        List<String> paths = new ArrayList<String>();
        List<String> displayNames = new ArrayList<String>();
        List<String> extensionNames = new ArrayList<String>();
        List<String> allUrlList = new ArrayList<String>();
        if (allItems.get(position).getMimeType() != null) {
            paths.add(allItems.get(position).getMimeType());
        } else {
            String filePath = allItems.get(position).getPath();
            File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + filePath);
            if (file.exists()) {
                paths.add(file.getAbsolutePath());
            } else {
                try {
                    file.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                paths.add(file.getAbsolutePath());
            }
        }
        displayNames.add(allItems.get(position).getPath());
        extensionNames.add(allItems.get(position).getCreator());
        allUrlList.add(allItems.get(position).getReadPermission());
        // One name is always added above, so the flag arrays have length one and only index 0 is
        // set. A name guessed as a video sets isVideo, one guessed as an image sets isPicked, and
        // anything else leaves both false.
        if (!displayNames.isEmpty()) {
            boolean[] isPicked = new boolean[displayNames.size()];
            boolean[] isVideo = new boolean[displayNames.size()];
            String mimeType = MimeUtils.guessContentType("application/octet-stream", allItems.get(position).getPath());
            if (FileUtils2.isVideoType(mimeType)) {
                isVideo[0] = true;
            } else if (FileUtils2.isImageType(mimeType)) {
                isPicked[0] = true;
            }
            FilePickerParcelObject p = new FilePickerParcelObject(paths, displayNames, extensionNames, allUrlList,
                    isPicked, isVideo, displayNames.size(), fileId, allItems.get(position).getSize());
            returnIntent.putExtra(FilePickerParcelObject.class.getCanonicalName(), p);
        }
        // The result always carries the parcel, because exactly one name was added above.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    static String getSearchCondition(PanMainActivity a) {
        return a.searchCondition;
    }

    static boolean isSharingMode(PanMainActivity a) {
        return a.sharingMode;
    }

    /**
     * Downloads into the default folder: null makes startDownloadToPath build the path from the
     * current parentId, and the two strings go on as its posId and posOwner.
     */
    private void startDownload(int position, String posOwner, String posPath) {
        startDownloadToPath(position, posOwner, posPath, null);
    }

    static long getParentId(PanMainActivity a) {
        return a.parentId;
    }

    static String getMoveFilesId(PanMainActivity a) {
        return a.moveFilesId;
    }

    /**
     * Uploads each entry of a file-picker result into the current folder. Entries are classified
     * by the parcel's checkedStates (picked) and expandedStates (video) flags. Oversize files are
     * skipped with a toast, while an empty path stops the loop with a toast. Nothing happens
     * without a signed-in identity or when selectedCount is 0.
     */
    private void uploadPickedFiles(FilePickerParcelObject parcelObject) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        if (parcelObject != null && parcelObject.selectedCount > 0) {
            boolean[] picked = parcelObject.checkedStates;
            boolean[] video = parcelObject.expandedStates;
            List<String> name = parcelObject.selectedPaths;
            List<String> displayNames = parcelObject.displayNames;
            List<String> extensionNames = parcelObject.fileExtensions;
            List<String> allUrlList = parcelObject.excludedPaths;
            // All parcel lists are indexed in step with selectedPaths, so each must be at least as
            // long as it.
            for (int i = 0; i < name.size(); i++) {
                String w_path = null;
                if (picked[i]) {
                    w_path = name.get(i);
                    if (w_path != null && WBSysUtils.checkAttachementSize(this, w_path) != 0) {
                        WBSysUtils.toast(this, String.format(getResources().getString(R.string.mx_attachement_oversize),
                                (WBSysUtils.uploadFileMaxSize())), Toast.LENGTH_SHORT, true);
                        continue;
                    }
                } else if (video[i]) {
                    w_path = name.get(i);
                    if (w_path != null && !"".equals(w_path)) {
                        if (WBSysUtils.checkAttachementSize(this, w_path) != 0) {
                            WBSysUtils.toast(this,
                                    String.format(getResources().getString(R.string.mx_attachement_oversize),
                                            (WBSysUtils.uploadFileMaxSize())), Toast.LENGTH_SHORT, true);
                            continue;
                        }
                    }

                } else {
                    w_path = name.get(i);
                    // Unlike the picked and video branches, only a positive result from
                    // checkAttachementSize rejects the file here; a negative result still falls
                    // through to the upload.
                    if (WBSysUtils.checkAttachementSize(this, w_path) > 0) {
                        WBSysUtils.toast(this,
                                String.format(getResources().getString(R.string.mx_attachement_oversize),
                                        (WBSysUtils.uploadFileMaxSize())), Toast.LENGTH_SHORT, true);
                        continue;
                    } else {
                        if (WBSysUtils.checkAttachementSize(this, w_path) < 0) {
                            String extension = extensionNames.get(i);
                            String allUrl = allUrlList.get(i);
                        }
                    }
                }
                // The extension slot is passed on as the icon value that insertAndUpload stores
                // for the row.
                String filename = displayNames.get(i);
                String flagValue = extensionNames.get(i);
                // An empty path returns from the whole method, not just this entry; files earlier
                // in the list have already been uploaded by then.
                if (TextUtils.isEmpty(w_path)) {
                    WBSysUtils.toast(this, R.string.mx_pan_upload_no_file, Toast.LENGTH_SHORT);
                    return;
                }
                uploadFile(filename, flagValue, w_path);
            }
        }
    }

    static String getPendingFileName(PanMainActivity a) {
        return a.pendingFileName;
    }

    static InputMethodManager getInputMethodManager(PanMainActivity a) {
        return a.inputMethodManager;
    }

    static int getConversationId(PanMainActivity a) {
        return a.conversationId;
    }

    /**
     * Creates the local row first, marked uploading, in the current folder and owned by the
     * current identity. It then hands the new row's Uri string to PanUploadManager so the upload
     * is tied to that row, and reloads the list so the row appears at once. Without a signed-in
     * identity nothing is inserted.
     */
    private void insertAndUpload(String dst, String extensionName, String allUrl, String extensionFour) {
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount == null || userAccount.getCurrentIdentity() == null) {
            return;
        }
        ContentValues newValues = new ContentValues();
        newValues.put("name", dst);
        newValues.put("parent", String.valueOf(parentId));
        // c_ctime is stored as the text form of the millisecond clock; fillItems reads the column
        // back with getLong.
        newValues.put("c_ctime", String.valueOf(System.currentTimeMillis()));
        newValues.put("creator", userAccount.getCurrentIdentity().getName());
        newValues.put("type", "file");
        newValues.put("icon", extensionName);
        newValues.put("current_user_id", Integer.valueOf(userAccount.getCurrentIdentity().getId()));
        newValues.put("file_local_original_path", allUrl);
        newValues.put("file_upload_status", "uploading");
        newValues.put("exist_status", "Y");
        Uri uri = getContentResolver().insert(PanStoreContract.PanStoreColumns.getContentUri(this), newValues);
        // extensionFour is null for ordinary uploads and the SavePanFileInfo uniqueness value when
        // saving resources.
        PanUploadManager.getInstance().upload(this, uri.toString(), parentId, dst, allUrl, extensionFour);
        restartFileLoader(parentId, sharingMode, panTitle, 20002);
    }

    static boolean isSearchMode(PanMainActivity a) {
        return a.searchMode;
    }

    static boolean isFinishAfterSave(PanMainActivity a) {
        return a.finishAfterSave;
    }

    /**
     * Opens the drive for a Cordova plugin with js_open_pan set, which initView turns into
     * selectable rows; the result returns to the plugin under requestCode.
     */
    public static void startFromCordova(CordovaPlugin cordovaPlugin, Activity activity, CordovaInterface cordova,
            int requestCode) {
        Intent intent = new Intent(activity, PanMainActivity.class);
        intent.putExtra("js_open_pan", true);
        cordova.startActivityForResult(cordovaPlugin, intent, requestCode);
    }

    static String getLastSearchQuery(PanMainActivity a) {
        return a.lastSearchQuery;
    }

    static PermissionRequest getPermissionRequest(PanMainActivity a) {
        return a.permissionRequest;
    }

    /**
     * Needs a cached current user. The returned id keys the saved sort order, so each account
     * keeps its own.
     */
    private int currentAccountId() {
        return MXCacheManager.getInstance().getCurrentUser().getAccount_id();
    }

    static File getCameraFile(PanMainActivity a) {
        return a.cameraFile;
    }

    static boolean isJsOpenPan(PanMainActivity a) {
        return a.jsOpenPan;
    }

    /**
     * Asks before downloading and shows the row's size formatted by FileUtils2. The positive
     * button goes to ShareConfirmListener with the same position and owner; the negative one only
     * dismisses.
     */
    private void showDownloadConfirmDialog(final int position, final String posOwner) {
        MXDialog.Builder builder = new MXDialog.Builder(PanMainActivity.this);
        builder.setTitle(getResources().getString(R.string.mx_pan_transfer_dialog_title));
        builder.setMessage(String.format(getResources().getString(R.string.mx_pan_transfer_dialog_message),
                FileUtils2.formatFileSize(allItems.get(position).getSize())));
        builder.setPositiveButton(R.string.mx_pan_transfer_dialog_download,
                new ShareConfirmListener(this, position, posOwner));
        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Marks the row download_loading in the provider, then starts the download keyed by the row's
     * item Uri. Without an explicit path, the target is the SD card folder plus /panfiles/ plus
     * the folder path PanRepository builds for parentId; for example, a folder path docs gives the
     * SD card folder followed by /panfiles/docs.
     */
    private void startDownloadToPath(int position, String posId, String posOwner, String filePath) {
        if (filePath == null) {
            String folderPath = new PanRepository().buildFilePath(PanMainActivity.this, String.valueOf(parentId));
            filePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + folderPath;
        }
        CloudFileInfo fileInfo = allItems.get(position);
        if (fileInfo == null) {
            return;
        }
        // getStatus holds the row's _id, set by fillItems, so it addresses the provider row.
        Uri uri = PanStoreContract.PanStoreColumns.getItemUri(PanMainActivity.this, fileInfo.getStatus());
        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        // Without a signed-in identity the status is not updated, but the download below still
        // starts.
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            String[] selectionArgs = new String[] { String.valueOf(userAccount.getCurrentIdentity().getId()),
                    String.valueOf(fileInfo.getStatus()) };
            ContentValues values = new ContentValues();
            values.put("file_download_status", "download_loading");
            getContentResolver().update(PanStoreContract.PanStoreColumns.getContentUri(this), values,
                    "current_user_id = ? and _id = ? ", selectionArgs);
        }
        // The call order differs from the parameters: posOwner goes before filePath, and posId
        // comes last.
        DownloadStatusManager.getInstance().download(PanMainActivity.this, uri.toString(), posOwner, filePath, posId);
    }

    /**
     * Rebuilds the four lists from a fresh cursor and closes it, so the cursor cannot be read
     * again after this call. The rest of the class relies on a fixed column mapping: _id goes
     * through setStatus, fid through setCreateTime, name through setPath, and c_mtime through
     * setLocalTime (the time sort key). The type column goes through setCreator,
     * file_pan_local_path through setMimeType, and file_local_original_path through
     * setReadPermission.
     */
    private void fillItems(Cursor cursor) {
        // Clearing before reading means a null or empty cursor leaves every list empty.
        if (groupItems != null && groupItems.size() != 0) {
            groupItems.clear();
        }
        if (dirItems != null && dirItems.size() != 0) {
            dirItems.clear();
        }
        if (fileItems != null && fileItems.size() != 0) {
            fileItems.clear();
        }
        if (allItems != null && allItems.size() != 0) {
            allItems.clear();
        }
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String cursorType = cursor.getString(cursor.getColumnIndex("type"));
                    CloudFileInfo item = new CloudFileInfo();
                    item.setStatus(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setCreateTime(cursor.getLong(cursor.getColumnIndex("fid")));
                    item.setUpdateTime(cursor.getLong(cursor.getColumnIndex("parent")));
                    item.setPath(cursor.getString(cursor.getColumnIndex("name")));
                    item.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    item.setLastSyncTime(cursor.getLong(cursor.getColumnIndex("c_ctime")));
                    item.setSyncTime(cursor.getLong(cursor.getColumnIndex("c_atime")));
                    item.setLocalTime(cursor.getLong(cursor.getColumnIndex("c_mtime")));
                    item.setFileUrl(cursor.getString(cursor.getColumnIndex("creator")));
                    item.setThumbnailUrl(cursor.getString(cursor.getColumnIndex("editor")));
                    item.setEditor(cursor.getString(cursor.getColumnIndex("file_upload_status")));
                    item.setReadPermission(
                            cursor.getString(cursor.getColumnIndex("file_local_original_path")));
                    item.setType(cursor.getString(cursor.getColumnIndex("file_download_status")));
                    item.setMimeType(cursor.getString(cursor.getColumnIndex("file_pan_local_path")));
                    item.setCreator(cursorType);
                    item.setShared(false);
                    // The icon column is reduced to a flag by FileUtils2.getIconFlag and kept
                    // through setVersion.
                    item.setVersion(FileUtils2.getIconFlag(cursor.getString(cursor.getColumnIndex("icon"))));
                    // The switch uses the type value stored through setCreator just above.
                    switch (item.getCreator()) {
                        case TYPE_GROUP:
                            groupItems.add(item);
                            break;
                        case TYPE_DIR:
                            dirItems.add(item);
                            break;
                        case TYPE_FILE:
                            fileItems.add(item);
                            break;
                    }
                }
                // Groups first, then folders, then files; every sort method rebuilds allItems in
                // the same order.
                allItems.addAll(groupItems);
                allItems.addAll(dirItems);
                allItems.addAll(fileItems);
            }

        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    static String getPendingFileType(PanMainActivity a) {
        return a.pendingFileType;
    }

    static Map getPendingSearchParams(PanMainActivity a) {
        return a.pendingSearchParams;
    }

    /**
     * Offers a single stop action. Choosing it cancels the download keyed by the row's item Uri,
     * clears file_download_status for the current identity's row, and reloads the folder so the
     * row loses its progress state.
     */
    private void showStopDownloadDialog(final CloudFileInfo item) {
        String[] options = { getResources().getString(R.string.mx_pan_downaload_stop) };
        new MXDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (item == null) {
                            return;
                        }
                        Uri uri = PanStoreContract.PanStoreColumns.getItemUri(PanMainActivity.this, item.getStatus());
                        DownloadStatusManager.getInstance().cancelDownload(uri.toString());
                        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
                            String[] selectionArgs = new String[] {
                                    String.valueOf(userAccount.getCurrentIdentity().getId()),
                                    String.valueOf(item.getStatus()) };
                            ContentValues values = new ContentValues();
                            values.put("file_download_status", "");
                            getContentResolver().update(
                                    PanStoreContract.PanStoreColumns.getContentUri(PanMainActivity.this), values,
                                    "current_user_id = ? and _id = ? ", selectionArgs);
                        }
                        restartFileLoader(parentId, sharingMode, panTitle, 20002);
                        break;
                }
            }
        }).create().show();
    }

    /**
     * Central reload: packs folder, group flag, title and query model into the Bundle that
     * onCreateLoader reads, then restarts the single loader so any earlier query is replaced. The
     * result arrives in onLoadFinished, which overwrites parentId, sharingMode and panTitle from
     * it.
     */
    private void restartFileLoader(Long parentId, boolean isGroup, String cityName, int queryModel) {
        Bundle args = new Bundle();
        args.putLong("parent_id", parentId);
        args.putBoolean("isGroup", isGroup);
        args.putInt("query_model", queryModel);
        args.putString("title_name", cityName);
        // loaderManager is refreshed each time, so the static getActiveLoader accessor returns the
        // current manager.
        loaderManager = this.getLoaderManager();
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    /**
     * Plain upload: no uniqueness value is passed, and newName becomes the stored icon value.
     */
    private void uploadFile(String dst, String newName, String newUrl) {
        insertAndUpload(dst, newName, newUrl, null);
    }

    /**
     * Sorts in place with NameUtils.compareNames on the row name. DESC swaps the arguments, and
     * any other value, including null, sorts ascending.
     */
    private void sortListByName(List<CloudFileInfo> list, final String m) {
        Collections.sort(list, new Comparator<CloudFileInfo>() {
            @Override
            public int compare(CloudFileInfo objOne, CloudFileInfo objTwo) {
                if ("DESC".equals(m)) {
                    return NameUtils.compareNames(objTwo.getPath(), objOne.getPath());
                } else {
                    return NameUtils.compareNames(objOne.getPath(), objTwo.getPath());
                }
            }

        });
    }

    /**
     * Sorts in place by size with explicit comparisons instead of subtraction, because the
     * difference of two longs cannot be returned as an int without risk of overflow. Example: for
     * sizes 10 and 300 with DESC, 10 < 300 returns 1, so the 300 row comes first.
     */
    private void sortListBySize(List<CloudFileInfo> list, final String m) {
        Collections.sort(list, new Comparator<CloudFileInfo>() {
            @Override
            public int compare(CloudFileInfo objOne, CloudFileInfo objTwo) {
                if ("DESC".equals(m)) {
                    if (objOne.getSize() < objTwo.getSize()) {
                        return 1;
                    } else if (objOne.getSize() > objTwo.getSize()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {

                    if (objOne.getSize() < objTwo.getSize()) {
                        return -1;
                    } else if (objOne.getSize() > objTwo.getSize()) {
                        return 1;
                    } else {
                        return 0;
                    }

                }
            }

        });
    }

    static RelativeLayout getFileSharingLayout(PanMainActivity a) {
        return a.fileSharingLayout;
    }

    /**
     * Same scheme keyed on getLocalTime, which fillItems fills from c_mtime. Equal times return 0,
     * and Collections.sort is stable, so such rows keep their earlier relative order.
     */
    private void sortListByTime(List<CloudFileInfo> list, final String m) {
        Collections.sort(list, new Comparator<CloudFileInfo>() {
            @Override
            public int compare(CloudFileInfo objOne, CloudFileInfo objTwo) {
                if ("DESC".equals(m)) {
                    if (objOne.getLocalTime() < objTwo.getLocalTime()) {
                        return 1;
                    } else if (objOne.getLocalTime() > objTwo.getLocalTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (objOne.getLocalTime() < objTwo.getLocalTime()) {
                        return -1;
                    } else if (objOne.getLocalTime() > objTwo.getLocalTime()) {
                        return 1;
                    } else {
                        return 0;
                    }

                }

            }

        });
    }

    static LoaderManager getActiveLoader(PanMainActivity a) {
        return a.loaderManager;
    }

    static int getCurrentAccountId(PanMainActivity a) {
        return a.currentAccountId();
    }

    static void applyNameSort(PanMainActivity a, String m) {
        a.sortByName(m);
    }

    /**
     * Opens a row directly if a copy exists at the SD card folder plus /panfiles/ plus the folder
     * path plus the row name; FileUtils2.getFileType of the name picks the viewer. With no local
     * copy it offers preview and download, handled by FileOptionListener with the same position.
     */
    public void openFile(int possition) {
        PanRepository panRepository = new PanRepository();
        String filePath = panRepository.buildFilePath(PanMainActivity.this, String.valueOf(parentId));
        String cloudFilePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + filePath
                + File.separator + allItems.get(possition).getPath();
        String cloudFileName = allItems.get(possition).getPath();
        if (new File(cloudFilePath).exists()) {
            String type = FileUtils2.getFileType(cloudFileName);
            fileViewTool.showFileByType(cloudFilePath, type, this);
        } else {
            String[] options = { getResources().getString(R.string.mx_pan_preview),
                    getResources().getString(R.string.mx_pan_download) };
            new MXDialog.Builder(PanMainActivity.this).setItems(options, new FileOptionListener(this, possition))
                    .create().show();
        }
    }

    static void applySizeSort(PanMainActivity a, String m) {
        a.sortBySize(m);
    }

    static void applyTimeSort(PanMainActivity a, String m) {
        a.sortByTime(m);
    }

    /**
     * Creates an empty JPEG named by the millisecond clock under the cache root and keeps it in
     * cameraFile. When external storage is not mounted it returns early and leaves cameraFile
     * unchanged. A creation failure is only printed, and cameraFile still points at the path.
     */
    public void prepareCameraFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File file = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(),
                System.currentTimeMillis() + ".jpg");
        cameraFile = file;
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns picker and camera results into uploads into the current folder; any result other than
     * OK is ignored before the request code is checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Read before the switch but used only by REQUEST_TAKE_PHOTO; it is the path that
        // selectImageFromAlbum stored through ChatSettings' title.
        String cameraPhotoPath = ChatSettings.getInstance().getTitle();
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (!TextUtils.isEmpty(cameraPhotoPath)) {
                    String filename = new File(cameraPhotoPath).getName();
                    uploadFile(filename, "image", cameraPhotoPath);
                } else {
                    WBSysUtils.toast(this, R.string.mx_pan_upload_no_image, Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (data == null)
                    return;
                String[] w_paths = data.getStringArrayExtra("all_path");
                boolean isOrigin = data.getBooleanExtra("IS_ORIGN_IMAGE_ENABLE", false);
                // Unless the original-image flag is set, each picked image is replaced by the
                // smaller copy prepareSmallBitmap returns. An empty result only toasts, and the
                // loop moves to the next path.
                for (String path : w_paths) {
                    if (!isOrigin) {
                        String w_path = WBSysUtils.prepareSmallBitmap(path, 0, 0);
                        path = w_path;
                    }
                    if (!TextUtils.isEmpty(path)) {
                        String filename = new File(path).getName();
                        // Any non-zero size check skips just this image with a toast; the loop
                        // continues with the remaining paths.
                        if (WBSysUtils.checkAttachementSize(this, path) != 0) {
                            WBSysUtils.toast(this,
                                    String.format(getResources().getString(R.string.mx_attachement_oversize),
                                            (WBSysUtils.uploadFileMaxSize())),
                                    Toast.LENGTH_SHORT, true);
                            continue;
                        }
                        uploadFile(filename, "image", path);
                    } else {
                        WBSysUtils.toast(this, R.string.mx_pan_upload_no_image, Toast.LENGTH_SHORT);
                    }
                }
                break;
            // Code 5 is the VideoActivity request from selectImageFromAlbum; videos are uploaded
            // as picked, with no resizing.
            case 5:
                if (data == null)
                    return;
                String[] allVideoPath = data.getStringArrayExtra("all_path");
                for (String videoPath : allVideoPath) {
                    if (!TextUtils.isEmpty(videoPath)) {
                        String filename = new File(videoPath).getName();
                        if (WBSysUtils.checkAttachementSize(this, videoPath) != 0) {
                            WBSysUtils.toast(this,
                                    String.format(getResources().getString(R.string.mx_attachement_oversize),
                                            (WBSysUtils.uploadFileMaxSize())),
                                    Toast.LENGTH_SHORT, true);
                            continue;
                        }
                        uploadFile(filename, "video", videoPath);
                    } else {
                        WBSysUtils.toast(this, R.string.mx_pan_upload_no_video, Toast.LENGTH_SHORT);
                    }
                }
                break;
            // Code 15 carries a FilePickerParcelObject under its class's canonical name, the same
            // key finishWithPickedFile writes.
            case 15:
                if (data == null)
                    return;
                FilePickerParcelObject p = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                uploadPickedFiles(p);
                break;
        }
    }

    /**
     * Lets the user choose between photos and videos. The photo entry first prepares cameraFile
     * and stores its path in ChatSettings, where an OK result under REQUEST_TAKE_PHOTO reads it;
     * the gallery itself answers under REQUEST_PICK_IMAGE.
     */
    public void selectImageFromAlbum() {

        MXDialog.Builder builder = new MXDialog.Builder(PanMainActivity.this);
        String[] items = new String[2];
        items[0] = getResources().getString(R.string.mx_pan_upload_photos);
        items[1] = getResources().getString(R.string.mx_pan_upload_videos);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        prepareCameraFile();
                        ChatSettings.getInstance().setTitle(cameraFile.getAbsolutePath());
                        Intent intent = new Intent(PanMainActivity.this, GalleryActivity.class);
                        startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        break;
                    case 1:
                        Intent videoIntent = new Intent(PanMainActivity.this, VideoActivity.class);
                        startActivityForResult(videoIntent, 5);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Dispatches clicks by view id for all header and bottom-bar views registered in initView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Entering the shared area hides the upload, sort and sharing entries and loads its top
        // level with no query model, so onCreateLoader keeps the QueryArgs default.
        if (id == R.id.file_sharing_layout) {
            sharingMode = true;
            fileSharingLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.mx_pan_file_sharing_subarea));
            Bundle args = new Bundle();
            args.putLong("parent_id", 0);
            args.putBoolean("isGroup", sharingMode);
            args.putString("title_name", getResources().getString(R.string.mx_pan_file_sharing_subarea));
            loaderManager = this.getLoaderManager();
            loaderManager.restartLoader(LOADER_ID, args, this);
        } else if (id == R.id.pan_title_left_button) {
            goBack();
        } else if (id == R.id.title_left_button) {
            goBack();
        } else if (id == R.id.add_btn) {
            MXDialog.Builder builder = new MXDialog.Builder(PanMainActivity.this);
            List<String> aryTitle = new ArrayList<String>();
            // Upload entries are offered only outside select and pick mode, while creating a
            // folder is always offered. The list therefore has four entries or one, and
            // UploadOptionListener gets the same titles so it can match clicks.
            if (!adapter.isSelectMode() && !adapter.isPickMode()) {
                aryTitle.add(getResources().getString(R.string.mx_pan_upload_files));
                aryTitle.add(getResources().getString(R.string.mx_pan_upload_files_from_album));
                aryTitle.add(getResources().getString(R.string.mx_pan_upload_files_from_camera));
            }

            aryTitle.add(getResources().getString(R.string.mx_pan_create_new_files));
            String[] uploadOptions = aryTitle.toArray(new String[aryTitle.size()]);
            builder.setItems(uploadOptions, new UploadOptionListener(this, aryTitle));
            builder.create();
            builder.show();
        } else if (id == R.id.sort_btn) {
            // The dialog position, the saved sort code and the applySavedSort case share one
            // numbering, 0 to 5.
            int lastClickPosition = MXPreferenceEngine.getInstance(PanMainActivity.this)
                    .getLastPosition(PanMainActivity.dialogKey);
            MXDialog.Builder builderSort = new MXDialog.Builder(PanMainActivity.this);
            List<String> sortOptionTitles = new ArrayList<String>();
            sortOptionTitles.add(getResources().getString(R.string.mx_pan_sort_by_name_asc));
            sortOptionTitles.add(getResources().getString(R.string.mx_pan_sort_by_name_desc));
            sortOptionTitles.add(getResources().getString(R.string.mx_pan_sort_by_time_asc));
            sortOptionTitles.add(getResources().getString(R.string.mx_pan_sort_by_time_desc));
            sortOptionTitles.add(getResources().getString(R.string.mx_pan_sort_by_size_asc));
            sortOptionTitles.add(getResources().getString(R.string.mx_pan_sort_by_size_desc));
            // with no saved choice the "time, newest first" entry is preselected
            builderSort.setCustomSelectedView(sortOptionTitles,
                    lastClickPosition == -1 ? 3 : lastClickPosition,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The position is saved first, so the next dialog opens on it. Each case also
                    // stores its sort code for the current account, so applySavedSort repeats that
                    // order on every later load.
                    MXPreferenceEngine.getInstance(PanMainActivity.this).saveLastPositon(getDialogKey(), which);
                    switch (which) {
                        case 0:
                            applyNameSort(PanMainActivity.this, "ASC");
                            WBSysUtils.toast(PanMainActivity.this,
                                    getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(
                                    getCurrentAccountId(PanMainActivity.this),
                                    getNameAscSort());
                            break;
                        case 1:
                            applyNameSort(PanMainActivity.this, "DESC");
                            WBSysUtils.toast(PanMainActivity.this,
                                    getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(
                                    getCurrentAccountId(PanMainActivity.this),
                                    getNameDescSort());
                            break;
                        case 2:
                            applyTimeSort(PanMainActivity.this, "ASC");
                            WBSysUtils.toast(PanMainActivity.this,
                                    getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(
                                    getCurrentAccountId(PanMainActivity.this),
                                    getTimeAscSort());
                            break;
                        case 3:
                            applyTimeSort(PanMainActivity.this, "DESC");
                            WBSysUtils.toast(PanMainActivity.this,
                                    getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(
                                    getCurrentAccountId(PanMainActivity.this),
                                    getTimeDescSort());
                            break;
                        case 4:
                            applySizeSort(PanMainActivity.this, "ASC");
                            WBSysUtils.toast(PanMainActivity.this,
                                    getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(
                                    getCurrentAccountId(PanMainActivity.this),
                                    getSizeAscSort());
                            break;
                        case 5:
                            applySizeSort(PanMainActivity.this, "DESC");
                            WBSysUtils.toast(PanMainActivity.this,
                                    getResources().getString(R.string.mx_pan_resort), Toast.LENGTH_SHORT);
                            MXPreferenceEngine.getInstance(PanMainActivity.this).savePanSortType(
                                    getCurrentAccountId(PanMainActivity.this),
                                    getSizeDescSort());
                            break;
                    }
                }
            });
            builderSort.create();
            builderSort.show();
        } else if (id == R.id.tv_pan_main_option_move_close) {
            // In pick mode the close button just leaves. Otherwise it reloads with query model
            // 20001, finishes, and re-enables CallbackManager so the screen underneath reloads in
            // onResume.
            if (adapter.isPickMode()) {
                finish();
            } else {
                Bundle argsClose = new Bundle();
                argsClose.putLong("parent_id", Long.valueOf(parentId));
                argsClose.putBoolean("isGroup", false);
                argsClose.putInt("query_model", 20001);
                argsClose.putString("title_name", panTitle);
                loaderManager = this.getLoaderManager();
                loaderManager.restartLoader(LOADER_ID, argsClose, this);
                finish();
                CallbackManager.getInstance().enable();
            }
        } else if (id == R.id.tv_pan_main_option_move_save) {
            // Save mode starts two kinds of work at once: local resources are inserted and
            // uploaded, and the pending pan file ids are saved one by one through saveNextPanFile.
            if (saveToPan) {
                saveResourcesToPan();
                saveNextPanFile();
            } else {
                // Moves the file with fid moveFilesId into the current folder. On success the
                // server's JSON is turned into ContentValues and written over the local row with
                // that fid, the screen finishes, and CallbackManager is re-enabled, undoing the
                // disable done in onResult.
                new PanRepository().moveFile("", moveFilesId, String.valueOf(parentId), false,
                        new WBViewCallBack(PanMainActivity.this) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object value) {
                                super.success(value);
                                moveOptionLayout.setVisibility(View.GONE);
                                adapter.setSelectMode(false);
                                adapter.notifyDataSetChanged();
                                ContentResolver resolver = PanMainActivity.this.getContentResolver();
                                UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
                                ContentValues contentValues = CloudFileInfo.toContentValues((JSONObject) value,
                                        userAccount);
                                resolver.update(PanStoreContract.PanStoreColumns.getContentUri(PanMainActivity.this),
                                        contentValues, "fid = ?",
                                        new String[] { moveFilesId });
                                finish();
                                CallbackManager.getInstance().enable();
                            }
                        });
            }
        } else if (id == R.id.search_btn) {
            // Search mode empties the shown list and shows the empty-search view until the first
            // keystroke. Each text change then restarts the loader with query model 20003 and the
            // box's text as the condition.
            searchMode = true;
            searchInput.setText("");
            defaultHeader.setVisibility(View.GONE);
            searchHeader.setVisibility(View.VISIBLE);
            fileSharingLayout.setVisibility(View.GONE);
            emptySearchLayout.setVisibility(View.VISIBLE);
            searchResultEmptyLayout.setVisibility(View.GONE);
            emptyShareLayout.setVisibility(View.GONE);
            emptyFolderLayout.setVisibility(View.GONE);
            emptyStartLayout.setVisibility(View.GONE);
            searchInput.requestFocus();
            inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            if (allItems != null && allItems.size() != 0) {
                allItems.clear();
            }
            adapter.notifyDataSetChanged();
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    setSearchCondition(PanMainActivity.this, s.toString());
                    Bundle args = new Bundle();
                    args.putLong("parent_id", parentId);
                    args.putBoolean("isGroup", false);
                    args.putInt("query_model", 20003);
                    args.putString("title_name", panTitle);
                    args.putString("condition", getSearchCondition(PanMainActivity.this));
                    loaderManager = getLoaderManager();
                    getActiveLoader(PanMainActivity.this).restartLoader(LOADER_ID, args, PanMainActivity.this);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setupItemClickListener, because the click listener is attached
        // to the list view that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pan_main_layout);
        permissionRequest = new PermissionRequest(this);
        registerCallback();
        initView();
        setupItemClickListener();
    }

    /**
     * Installs this screen's handler in the CallbackManager singleton, replacing whatever was set
     * before. onUpdate posts its reload to the main looper, so the loader and views are touched on
     * the UI thread whichever thread calls it.
     */
    private void registerCallback() {

        CallbackManager.getInstance().setCallback(new CallbackManager.Callback2() {
            @Override
            public void onUpdate() {
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSearchMode(PanMainActivity.this)) {
                            reloadSearchResults(PanMainActivity.this);
                        } else {
                            restartFileLoader(getParentId(PanMainActivity.this),
                                    PanMainActivity.isSharingMode(PanMainActivity.this),
                                    getPanTitle(PanMainActivity.this), 20002);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
                // The int is used as a position in allItems: the row's value stored from the fid
                // column through setCreateTime is forwarded as file_id to
                // ConversationSelecterActivity.
                Intent intent = new Intent(PanMainActivity.this, ConversationSelecterActivity.class);
                intent.putExtra("pan_forward", true);
                intent.putExtra("file_id",
                        getAllItems(PanMainActivity.this).get(progress).getCreateTime());
                startActivity(intent);
            }

            @Override
            public void onResult(int current, String fileIds, String parentId) {
                // Disabling first stops this screen's onResume reload while the move screen is
                // open; that screen re-enables the manager when it closes or finishes a move.
                CallbackManager.getInstance().disable();
                // Opens a second instance of this activity in moving mode, passing the file ids,
                // their parent folder and the list position that initView reads.
                Intent intent = new Intent(PanMainActivity.this, PanMainActivity.class);
                intent.putExtra("moveFilesID", fileIds);
                intent.putExtra("moveFilesParent", parentId);
                intent.putExtra("position", current);
                intent.putExtra("movingFlag", true);
                startActivity(intent);
            }
        });
    }

    private void setupItemClickListener() {
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Builds the provider query from the Bundle. The account id always comes from the current
     * identity, so a missing user throws here. Absent keys fall back to Bundle defaults (0 and
     * false), an empty condition is left unset, and a missing query_model reads as -1 and keeps
     * the QueryArgs default.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        ContentCursorLoader contentCursorLoader = new ContentCursorLoader(PanMainActivity.this);
        contentCursorLoader.setUri(PanStoreContract.PanStoreColumns.getContentUri(PanMainActivity.this));
        QueryArgs queryArgs = new QueryArgs();
        queryArgs.setAccountId(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId());
        if (args != null) {
            queryArgs.setParentId(args.getLong("parent_id"));
            queryArgs.setGroup(args.getBoolean("isGroup"));
            queryArgs.setTitleName(args.getString("title_name"));
            if (!TextUtils.isEmpty(args.getString("condition"))) {
                queryArgs.setCondition(args.getString("condition"));
            }
            int mqueryModel = args.getInt("query_model", -1);
            if (mqueryModel != -1) {
                queryArgs.setQueryModel(mqueryModel);
            }
        }
        contentCursorLoader.setQueryArgs(queryArgs);
        return contentCursorLoader;
    }

    static String getPanTitle(PanMainActivity a) {
        return a.panTitle;
    }

    /**
     * Applies a load result, and a null result closes the screen. Otherwise it copies title,
     * folder, sharing flag and condition into fields, rebuilds the lists, and picks the empty view
     * and buttons for the case: shared top level, plain top level, top-level search, top-level
     * condition, or a subfolder. Save mode and a conversation id then override buttons, rows hide
     * every empty view, and the lists are re-sorted for the adapter.
     */
    @Override
    public void onLoadFinished(Loader<CursorResult> loader, CursorResult cursorResult) {
        if (cursorResult == null) {
            finish();
            return;
        }
        if (searchMode) {
            listView.stopRefresh();
        }
        // The pull-to-refresh header shows the load time as hours and minutes, for example 14:05.
        long time = System.currentTimeMillis();
        String format = "HH:mm";
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(format);
        String mHour = mSimpleDateFormat.format(time);
        listView.setRefreshTime(mHour);
        Cursor c = cursorResult.getCursor();
        panTitle = cursorResult.getTitleName();
        parentId = cursorResult.getParentId();
        // Runs after parentId is updated, so the save button reflects the folder just loaded.
        updateSaveButton();
        sharingMode = cursorResult.isGroup();
        loaderCondition = cursorResult.getCondition();
        // Only an empty title from the result falls back to the sharing or default name; the
        // top-level branches below may replace it again.
        if (TextUtils.isEmpty(panTitle)) {
            if (sharingMode) {
                panTitle = getResources().getString(R.string.mx_pan_file_sharing_subarea);
            } else {
                panTitle = getResources().getString(R.string.mx_pan_default_title_name);
            }
        }

        fillItems(c);
        if (parentId == 0) {
            if (sharingMode) {
                if (allItems == null || allItems.size() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyStartLayout.setVisibility(View.GONE);
                    emptySearchLayout.setVisibility(View.GONE);
                    emptyFolderLayout.setVisibility(View.GONE);
                    searchResultEmptyLayout.setVisibility(View.GONE);
                    emptyShareLayout.setVisibility(View.VISIBLE);
                }
                // The shared top level hides add, sort and search whether or not it has rows.
                addButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(loaderCondition)) {
                    if (!searchMode) {
                        if (allItems == null || allItems.size() == 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyStartLayout.setVisibility(View.VISIBLE);
                            emptyShareLayout.setVisibility(View.GONE);
                            emptySearchLayout.setVisibility(View.GONE);
                            emptyFolderLayout.setVisibility(View.GONE);
                            searchResultEmptyLayout.setVisibility(View.GONE);
                        }
                        // In select mode the top level is a move destination: the move bar stays
                        // visible, sort is hidden, and the title becomes the move title.
                        if (adapter.isSelectMode()) {
                            moveOptionLayout.setVisibility(View.VISIBLE);
                            sortButton.setVisibility(View.GONE);
                            searchButton.setVisibility(View.VISIBLE);
                            fileSharingLayout.setVisibility(View.VISIBLE);
                            emptySearchLayout.setVisibility(View.GONE);
                            emptyFolderLayout.setVisibility(View.GONE);
                            searchResultEmptyLayout.setVisibility(View.GONE);
                            emptyShareLayout.setVisibility(View.GONE);
                            emptyStartLayout.setVisibility(View.GONE);
                            panTitle = getResources().getString(R.string.mx_pan_move_title);
                        } else {
                            defaultHeader.setVisibility(View.VISIBLE);
                            searchHeader.setVisibility(View.GONE);
                            fileSharingLayout.setVisibility(View.VISIBLE);
                            panTitle = getResources().getString(R.string.mx_pan_default_title_name);
                            searchButton.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.VISIBLE);
                            sortButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Top-level search: an empty result hides the list itself and shows the
                        // empty-search view.
                        showTypeLabel = true;
                        if (allItems == null || allItems.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyStartLayout.setVisibility(View.GONE);
                            emptySearchLayout.setVisibility(View.VISIBLE);
                            emptyFolderLayout.setVisibility(View.GONE);
                            searchResultEmptyLayout.setVisibility(View.GONE);
                            emptyShareLayout.setVisibility(View.GONE);
                        }
                    }
                } else {
                    showTypeLabel = true;
                    if (allItems == null || allItems.size() == 0) {
                        listView.setVisibility(View.VISIBLE);
                        emptyStartLayout.setVisibility(View.GONE);
                        emptyShareLayout.setVisibility(View.GONE);
                        emptySearchLayout.setVisibility(View.GONE);
                        emptyFolderLayout.setVisibility(View.GONE);
                        searchResultEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            if (allItems == null || allItems.size() == 0) {
                listView.setVisibility(View.VISIBLE);
                emptyStartLayout.setVisibility(View.GONE);
                emptySearchLayout.setVisibility(View.GONE);
                emptyFolderLayout.setVisibility(View.VISIBLE);
                searchResultEmptyLayout.setVisibility(View.GONE);
                emptyShareLayout.setVisibility(View.GONE);
            }

            addButton.setVisibility(View.VISIBLE);
            if (!adapter.isSelectMode()) {
                sortButton.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(moveFilesParent) && !"0".equals(moveFilesParent)) {
                fileSharingLayout.setVisibility(View.GONE);
            }
            searchButton.setVisibility(View.GONE);
        }
        // Save mode always shows add and hides sort; search is shown only at the non-shared top
        // level.
        if (saveToPan) {
            searchButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            panTitle = getString(R.string.mx_pan_save_title);
            if (parentId == 0 && !sharingMode) {
                searchButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
        }
        // Runs after the save-mode block, so a conversation-started screen hides add even if save
        // mode showed it.
        if (conversationId >= 0) {
            sortButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }
        titleText.setText(panTitle);
        // Any empty view chosen by an earlier branch is undone whenever the load produced rows.
        if (allItems != null && allItems.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            emptyFolderLayout.setVisibility(View.GONE);
            emptyShareLayout.setVisibility(View.GONE);
            emptySearchLayout.setVisibility(View.GONE);
            emptyStartLayout.setVisibility(View.GONE);
            searchResultEmptyLayout.setVisibility(View.GONE);
        }
        // The shared top level ignores the saved sort and lists groups with the largest local time
        // first; everywhere else the account's saved sort is applied.
        if (parentId == 0 && sharingMode) {
            sortListByTime(groupItems, "DESC");
            allItems.clear();
            allItems.addAll(groupItems);
            allItems.addAll(dirItems);
            allItems.addAll(fileItems);
            adapter.notifyDataSetChanged();
        } else {
            applySavedSort();
        }
        adapter.setShowTypeLabel(showTypeLabel);
        // The adapter gets the same list object the activity keeps reordering, so later sorts
        // appear after notifyDataSetChanged.
        adapter.setItems(allItems);
        adapter.setFolderId(parentId);
        adapter.notifyDataSetChanged();
    }

    static XListView getListView(PanMainActivity a) {
        return a.listView;
    }

    static LinearLayout getMoveOptionLayout(PanMainActivity a) {
        return a.moveOptionLayout;
    }

    static RelativeLayout getEmptyFolderLayout(PanMainActivity a) {
        return a.emptyFolderLayout;
    }

    static List<CloudFileInfo> getAllItems(PanMainActivity a) {
        return a.allItems;
    }

    /**
     * Binds views, registers click handlers, starts the first load and reads the launch extras
     * that choose the mode. A normal start loads the top level, and a moving start loads
     * moveFilesParent's folder with the move title. The adapter is created after initLoader, while
     * parentId still holds its initial value.
     */
    private void initView() {
        headerView = LayoutInflater.from(this).inflate(R.layout.pan_main_list_head_layout, null);
        fileSharingLayout = (RelativeLayout) headerView.findViewById(R.id.file_sharing_layout);
        titleLeftImageButton = (ImageButton) this.findViewById(R.id.pan_title_left_button);
        titleLeftButton = (TextView) this.findViewById(R.id.title_left_button);
        filesInfoText = (TextView) this.findViewById(R.id.files_info);
        addButton = (ImageButton) this.findViewById(R.id.add_btn);
        sortButton = (ImageButton) this.findViewById(R.id.sort_btn);
        listView = (XListView) this.findViewById(R.id.pan_list);
        titleText = (TextView) this.findViewById(R.id.title);
        moveOptionLayout = (LinearLayout) this.findViewById(R.id.ll_pan_main_option_move);
        moveCloseText = (TextView) this.findViewById(R.id.tv_pan_main_option_move_close);
        moveSaveText = (TextView) this.findViewById(R.id.tv_pan_main_option_move_save);
        searchButton = (ImageButton) this.findViewById(R.id.search_btn);
        defaultHeader = this.findViewById(R.id.default_header);
        searchHeader = this.findViewById(R.id.search_header);
        searchInput = (EditText) this.findViewById(R.id.search_input);
        emptyFolderLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_folder);
        emptySearchLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_search);
        searchResultEmptyLayout = (RelativeLayout) this.findViewById(R.id.pan_search_result_empty);
        emptyShareLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_share);
        emptyStartLayout = (RelativeLayout) this.findViewById(R.id.pan_empty_start);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        listView.setHasMore(false);
        // Pull-to-load-more is turned off, matching the empty onLoadMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setHeaderDividersEnabled(false);
        listView.setXListViewListener(this);
        listView.setRefreshTime(WBSysUtils.getNowTime(this.getString(R.string.mx_refresh_format_m_d)));
        moveCloseText.setOnClickListener(this);
        moveSaveText.setOnClickListener(this);
        fileSharingLayout.setOnClickListener(this);
        titleLeftImageButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        titleLeftButton.setOnClickListener(this);
        boolean movingFlag = getIntent().getBooleanExtra("movingFlag", false);
        moveFilesId = getIntent().getStringExtra("moveFilesID");
        moveFilesParent = getIntent().getStringExtra("moveFilesParent");
        int currentPosition = getIntent().getIntExtra("position", 0);
        if (!movingFlag) {
            Bundle args = new Bundle();
            args.putLong("parent_id", 0);
            args.putBoolean("isGroup", false);
            args.putString("title_name", titleText.getText().toString());
            loaderManager = this.getLoaderManager();
            loaderManager.initLoader(LOADER_ID, args, this);
        } else {
            Bundle args = new Bundle();
            // Without moveFilesParent the parent_id key is absent, and onCreateLoader reads 0.
            if (moveFilesParent != null) {
                args.putLong("parent_id", Long.parseLong(moveFilesParent));
            }
            args.putBoolean("isGroup", false);
            args.putString("title_name", getString(R.string.mx_pan_move_title));
            loaderManager = this.getLoaderManager();
            loaderManager.initLoader(LOADER_ID, args, this);

        }
        adapter = new PanFileListAdapter(this, allItems, parentId);
        listView.setAdapter(adapter);
        listView.addHeaderView(headerView);
        // In moving mode the adapter marks the moved item by position and by the parent fid, then
        // switches to select mode. The save button starts disabled only when moveFilesParent
        // equals the current parentId; updateSaveButton checks again after each load.
        if (movingFlag) {
            adapter.setSelectedPosition(currentPosition);

            adapter.setSelectedFid(Long.parseLong(moveFilesParent));
            adapter.setSelectMode(true);
            adapter.setPickMode(false);
            moveOptionLayout.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.GONE);
            emptySearchLayout.setVisibility(View.GONE);
            emptyFolderLayout.setVisibility(View.GONE);
            searchResultEmptyLayout.setVisibility(View.GONE);
            emptyShareLayout.setVisibility(View.GONE);
            emptyStartLayout.setVisibility(View.GONE);
            moveSaveText.setText(R.string.mx_pan_option_move_title);
            titleText.setText(R.string.mx_pan_move_title);
            if (moveFilesParent != null && moveFilesParent.equals(String.valueOf(parentId))) {
                moveSaveText.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
                moveSaveText.setEnabled(false);
            } else {
                moveSaveText.setTextColor(getResources().getColor(R.color.mx_pan_save_button_text_color));
                moveSaveText.setEnabled(true);
            }
        }
        // Save mode reuses the move bar, relabelled as save, and puts the adapter in pick mode.
        saveToPan = getIntent().getBooleanExtra("save_to_pan", false);
        if (saveToPan) {
            moveOptionLayout.setVisibility(View.VISIBLE);
            moveSaveText.setText(R.string.mx_pan_move_save);
            adapter.setPickMode(true);
            adapter.notifyDataSetChanged();
        }
        panFileIds = getIntent().getIntegerArrayListExtra("pan_file_id");
        savePanFiles = (List<SavePanFileInfo>) getIntent().getSerializableExtra(SAVE_PAN_RES_KEY);
        finishAfterSave = getIntent().getBooleanExtra(SAVE_AFTER_FINISH, true);
        fileViewTool = new FileViewTool(this);
        // A value of 0 or more becomes the adapter's more-menu position; onLoadFinished also hides
        // sort and add for it.
        int startConversationId = getIntent().getIntExtra("conversation_id_to_start_pan", -1);
        conversationId = startConversationId;
        if (conversationId >= 0) {
            adapter.setMoreMenuPosition(conversationId);
            adapter.notifyDataSetChanged();
        }
        jsOpenPan = getIntent().getBooleanExtra("js_open_pan", false);
        // Only the Cordova entry sets js_open_pan, so only that start makes rows selectable.
        if (jsOpenPan) {
            adapter.setSelectable(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Repeats the account's saved sort. -1 gives the same time-descending order as the dialog's
     * preselected entry, and an unknown code leaves the order fillItems produced.
     */
    private void applySavedSort() {
        int mSortType = MXPreferenceEngine.getInstance(PanMainActivity.this).getPanSortType(currentAccountId());
        switch (mSortType) {
            case -1:
                sortByTime("DESC");
                break;
            case 0:
                sortByName("ASC");
                break;
            case 1:
                sortByName("DESC");
                break;
            case 2:
                sortByTime("ASC");
                break;
            case 3:
                sortByTime("DESC");
                break;
            case 4:
                sortBySize("ASC");
                break;
            case 5:
                sortBySize("DESC");
                break;
            default:
                break;
        }
    }

    /**
     * Name sort reorders folders and files but leaves groups in cursor order.
     */
    private void sortByName(String m) {
        sortListByName(dirItems, m);
        sortListByName(fileItems, m);
        allItems.clear();
        allItems.addAll(groupItems);
        allItems.addAll(dirItems);
        allItems.addAll(fileItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Size sort reorders only files; folders keep their earlier order.
     */
    private void sortBySize(String m) {
        sortListBySize(fileItems, m);
        allItems.clear();
        allItems.addAll(groupItems);
        allItems.addAll(dirItems);
        allItems.addAll(fileItems);
        adapter.notifyDataSetChanged();
    }

    private void sortByTime(String m) {
        // Time sort reorders folders and files by local time; groups are left alone.
        sortListByTime(dirItems, m);
        sortListByTime(fileItems, m);
        allItems.clear();
        allItems.addAll(groupItems);
        allItems.addAll(dirItems);
        allItems.addAll(fileItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    static PanFileListAdapter getAdapter(PanMainActivity a) {
        return a.adapter;
    }

    /**
     * Nothing is released here, because fillItems already closed each cursor it read.
     */
    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Back is always consumed and handed to goBack, and goBack itself calls no finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps back from search or the shared area. With no pending search mapping it reloads the
     * current folder with query model 20001, hiding the keyboard when leaving search. The group
     * flag is true for the shared area, an empty open search, or search mode, and false otherwise.
     * When the current condition maps to the current parentId, it reruns that search, clears the
     * map and returns early.
     */
    private void goBack() {
        if ((pendingSearchParams == null) || (pendingSearchParams.size() == 0)) {
            if (sharingMode) {
                fileSharingLayout.setVisibility(View.VISIBLE);
                restartFileLoader(parentId, true, null, 20001);
            } else if (TextUtils.isEmpty(searchCondition)
                    && searchHeader.getVisibility() == View.VISIBLE) {
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                restartFileLoader(parentId, true, null, 20001);
            } else {
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                if (searchMode) {
                    restartFileLoader(parentId, true, null, 20001);
                } else {
                    restartFileLoader(parentId, false, null, 20001);
                }
            }
        } else if (pendingSearchParams.get(searchCondition).equals(parentId)) {
            Bundle args = new Bundle();
            args.putLong("parent_id", parentId);
            args.putBoolean("isGroup", false);
            args.putInt("query_model", 20003);
            args.putString("title_name", panTitle);
            args.putString("condition", searchCondition);
            loaderManager = this.getLoaderManager();
            loaderManager.restartLoader(LOADER_ID, args, this);
            pendingSearchParams.clear();
            return;
        }
        // Reached on every path except the rerun-search branch, which leaves searchMode unchanged.
        searchMode = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen in front takes the callbacks back from one opened over it (the move screen).
        registerCallback();
        // The reload happens only while CallbackManager is enabled; onResult disables it while the
        // move screen is open.
        if (CallbackManager.getInstance().isEnabled()) {
            restartFileLoader(parentId, sharingMode, titleText.getText().toString(), 20002);
        }

    }

    /**
     * Pull-to-refresh. Outside search it syncs through PanSyncManager, then on the main looper
     * stops the spinner, and also reloads on success. In search mode it reruns the current query,
     * and onLoadFinished stops the spinner.
     */
    @Override
    public void onRefresh() {
        if (!searchMode) {
            PanSyncManager.getInstance().syncPanFiles(false, false, new WBViewCallBack(PanMainActivity.this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopRefresh();
                        }
                    });
                }

                @Override
                public void success(Object value) {
                    super.success(value);
                    Handler handler = new Handler(getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.stopRefresh();
                            restartFileLoader(parentId, sharingMode, panTitle, 20002);
                        }
                    });
                }
            });
        } else {
            reloadSearchResults(PanMainActivity.this);
        }

    }

    /**
     * Static bridges like this let code holding only the activity reference call its private
     * methods.
     */
    static void returnPickedFile(PanMainActivity a, int position, String fileId) {
        a.finishWithPickedFile(position, fileId);
    }

    static void downloadFile(PanMainActivity a, int position, String posId, String fromWs) {
        a.startDownload(position, posId, fromWs);
    }

    static void downloadFileToPath(PanMainActivity a, int position, String newId, String posId, String mMirror) {
        a.startDownloadToPath(position, newId, posId, mMirror);
    }

    static void showDownloadStopDialog(PanMainActivity a, CloudFileInfo item) {
        a.showStopDownloadDialog(item);
    }

    static void loadFileList(PanMainActivity a, Long parentId, boolean isGroup, String cityName, int queryModel) {
        a.restartFileLoader(parentId, isGroup, cityName, queryModel);
    }

    static void reloadSearchResults(PanMainActivity a) {
        a.reloadSearch();
    }

    static void saveNextPendingFile(PanMainActivity a) {
        a.saveNextPanFile();
    }

    static void takePhotoFromCamera(PanMainActivity a) {
        a.capturePhoto();
    }

    static void refreshSaveButton(PanMainActivity a) {
        a.updateSaveButton();
    }

    static View getSearchHeader(PanMainActivity a) {
        return a.searchHeader;
    }

    /**
     * Reruns the current search in the current folder with query model 20003; a null
     * searchCondition leaves the QueryArgs condition unset in onCreateLoader.
     */
    private void reloadSearch() {

        Bundle args = new Bundle();
        args.putLong("parent_id", parentId);
        args.putBoolean("isGroup", false);
        args.putInt("query_model", 20003);
        args.putString("title_name", panTitle);
        args.putString("condition", searchCondition);
        loaderManager = this.getLoaderManager();
        loaderManager.restartLoader(LOADER_ID, args, this);
    }

    static int getNameAscSort() {
        return sortNameAsc;
    }

    /**
     * Empty because pull-to-load-more is disabled in initView.
     */
    @Override
    public void onLoadMore() {

    }

    static void setSharingMode(PanMainActivity a, boolean value) {
        a.sharingMode = value;
    }

    /**
     * Inserts and uploads every SavePanFileInfo into the current folder, passing the uniqueness
     * value through to PanUploadManager. It then disables the save button by clearing saveEnabled.
     * When the list is null or empty nothing happens and the button stays enabled.
     */
    private void saveResourcesToPan() {
        if (savePanFiles != null && !savePanFiles.isEmpty()) {
            for (SavePanFileInfo savePanFileInfo : savePanFiles) {
                insertAndUpload(savePanFileInfo.getFileName(), savePanFileInfo.getFileType(),
                        savePanFileInfo.getFilePath(), savePanFileInfo.getUniqueness());
            }
            saveEnabled = false;
            moveSaveText.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
            moveSaveText.setEnabled(false);
        }
    }

    // saves the pending pan files one after another, starting the next one from the previous success
    private void saveNextPanFile() {
        // Only the head id is sent. A failure ends the chain and leaves that id and the rest in
        // panFileIds.
        if (panFileIds != null && panFileIds.isEmpty() == false) {
            new PanRepository().uploadFromMx(panFileIds.get(0).intValue(), parentId,
                    new WBViewCallBack(PanMainActivity.this) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                }

                @Override
                public void success(Object value) {
                    super.success(value);
                    // The head is removed only after success. When the list runs out the move bar
                    // is hidden, the folder reloaded and a toast shown, and the screen finishes
                    // unless SAVE_AFTER_FINISH was false. Example: ids [4, 9] make two requests,
                    // the second started from the first one's success.
                    panFileIds.remove(0);
                    if (panFileIds.isEmpty()) {
                        adapter.setSelectMode(false);
                        moveOptionLayout.setVisibility(View.GONE);
                        restartFileLoader(parentId, false, panTitle, 20002);
                        WBSysUtils.toast(PanMainActivity.this,
                                PanMainActivity.this.getString(R.string.mx_pan_save_toast_text), Toast.LENGTH_SHORT);
                        if (PanMainActivity.isFinishAfterSave(PanMainActivity.this)) {
                            finish();
                        }
                    } else {
                        saveNextPendingFile(PanMainActivity.this);
                    }
                }
            });
        }
    }

    static void setParentId(PanMainActivity a, long value) {
        a.parentId = value;
    }

    /**
     * Hands a fresh JPEG path under the cache root to the TakePhoto helper from the parent class;
     * the result comes back through takeSuccess. Nothing happens when external storage is not
     * mounted.
     */
    private void capturePhoto() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File file = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(),
                System.currentTimeMillis() + ".jpg");
        getTakePhoto().pickFromCapture(file);
    }

    static void setLastSearchQuery(PanMainActivity a, String value) {
        a.lastSearchQuery = value;
    }

    /**
     * Only the first returned image is uploaded, from its original path.
     */
    @Override
    public void takeSuccess(TakeResult result) {
        super.takeSuccess(result);
        ArrayList<TImage> images = result.getImages();
        if (images != null && !images.isEmpty()) {
            uploadPhoto(images.get(0).getOriginalPath());
        }
    }

    /**
     * Shrinks a captured photo with prepareSmallBitmap before uploading it. An oversize copy shows
     * an alert dialog rather than the toast the other paths use, and a null copy shows the
     * no-image toast.
     */
    private void uploadPhoto(String photoPath) {
        String simplePath = WBSysUtils.prepareSmallBitmap(photoPath, 0, 0);
        if (simplePath != null) {
            if (WBSysUtils.checkAttachementSize(this, simplePath) != 0) {
                WBSysUtils.showAlertDialog(this, null, String.format(
                        getResources().getString(R.string.mx_attachement_oversize), (WBSysUtils.uploadFileMaxSize())));
            } else {
                File file = new File(simplePath);
                String filename = file.getName();
                uploadFile(filename, "image", simplePath);
            }
        } else {
            WBSysUtils.toast(this, R.string.mx_pan_upload_no_image, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Enables the bottom-bar button unless the current folder is the moved file's folder or saving
     * already ran. String.valueOf turns a null moveFilesParent into "null", which never matches a
     * numeric id, so outside moving mode only saveEnabled decides. Example: moveFilesParent "12"
     * with parentId 12 disables it, and parentId 7 enables it.
     */
    private void updateSaveButton() {
        if (!(String.valueOf(moveFilesParent).equals(String.valueOf(parentId))) && saveEnabled) {
            moveSaveText.setTextColor(getResources().getColor(R.color.mx_pan_save_button_text_color));
            moveSaveText.setEnabled(true);
        } else {
            moveSaveText.setTextColor(getResources().getColor(R.color.mx_pan_option_move_save_color));
            moveSaveText.setEnabled(false);
        }
    }

    static void setLoaderManager(PanMainActivity a, LoaderManager value) {
        a.loaderManager = value;
    }

    static void setSearchCondition(PanMainActivity a, String value) {
        a.searchCondition = value;
    }

    static void setPendingFileName(PanMainActivity a, String value) {
        a.pendingFileName = value;
    }

    static void setPendingFileType(PanMainActivity a, String value) {
        a.pendingFileType = value;
    }

    /**
     * Writes showTypeLabel, which onLoadFinished passes to the adapter on the next load.
     */
    static void setPendingSearchEmpty(PanMainActivity a, boolean value) {
        a.showTypeLabel = value;
    }
}
