/*
 * Binds a list of cloud-drive entries (directories, files and group shares) to ListView rows and
 * runs each row's action menu. getView picks each row's icon, section header and status widgets
 * from the entry's type. It also looks up upload and download state under the entry's
 * content-provider URI string and registers progress binders under that same key. Menu choices
 * report to the shared CallbackManager callback, rewrite the local store through the
 * ContentResolver, or call PanRepository. Select and pick modes, set from outside, dim the rows
 * that isEnabled refuses. The rename flow shares fileExtension with RenameClickListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.pan.activity.PanSubareaDetailsActivity;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.internal.pan.db.PanStoreDatabase;
import com.welbefen.kit.internal.pan.view.CircleProgressBarView;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PanFileListAdapter extends BaseAdapter {
    private Activity activity;
    private List<CloudFileInfo> items;
    /**
     * Id of the folder whose contents are listed; getView and isEnabled compare it with
     * selectedFid to find the directory being moved.
     */
    private long folderId;
    private int sortMode = 0;
    private int viewMode = 0;
    /**
     * When true, the list is used to choose a move target: files are dimmed and disabled, and so
     * is the recorded directory being moved.
     */
    private boolean selectMode = false;
    /**
     * Only consulted when selectMode is false; then files are dimmed and disabled, so only
     * directories and groups can be tapped.
     */
    private boolean pickMode = false;
    /**
     * When set, rows that show a section header get the shorter dir or file label instead of the
     * default header text.
     */
    private boolean showTypeLabel = false;

    /**
     * Holder of the row most recently bound by getView; bindFileInfo writes into it, so that
     * method is only meaningful while getView is binding a row.
     */
    private FileViewHolder viewHolder;
    protected Handler handler = null;
    /**
     * Extension without the dot, or null for directories and dotless names. It is set by
     * showRenameDialog and read by RenameClickListener when OK is pressed, so it always reflects
     * the last dialog opened.
     */
    private String fileExtension = null;
    /**
     * Text placed in the rename field: the part before the last dot for files, the whole name
     * otherwise.
     */
    private String baseName = null;
    /**
     * Any value of zero or more hides the more button on every dir and file row; the default -1
     * leaves it visible.
     */
    private int moreMenuPosition = -1;

    /**
     * Row index and the entry's getUpdateTime value, both recorded when the mx_move item is
     * chosen. Together with folderId they identify the directory that must not be offered as its
     * own move target.
     */
    private int selectedPosition;
    private long selectedFid;
    private boolean selectable = false;
    private final int defaultIcon;

    /**
     * The list is kept by reference, not copied, so the caller and this adapter see the same
     * entries.
     */
    public PanFileListAdapter(Activity activity, List<CloudFileInfo> items, long folderId) {
        super();
        this.activity = activity;
        this.items = items;
        this.folderId = folderId;
        defaultIcon = R.drawable.mx_ic_launcher;
    }

    /**
     * Package-level accessors so RenameClickListener and RenameCallBack can read this adapter's
     * private state.
     */
    static Activity activityOf(PanFileListAdapter adapter) {
        return adapter.activity;
    }

    static List<CloudFileInfo> itemsOf(PanFileListAdapter adapter) {
        return adapter.items;
    }

    static String fileExtensionOf(PanFileListAdapter adapter) {
        return adapter.fileExtension;
    }

    /**
     * Opens a dialog whose field holds only the editable part of the entry's name; for a file the
     * extension is split off at the last dot and kept in fileExtension. For example,
     * "report.v2.pdf" gives base "report.v2" and extension "pdf". OK hands over to
     * RenameClickListener together with the row's name view, so the row can be updated after the
     * server replies.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void showRenameDialog(int position, String type, final TextView nameView) {
        MXDialog.Builder builder = new MXDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.mx_rename));
        final EditText editText = new EditText(activity);
        String fullname = items.get(position).getPath();
        // The split applies only to type "file" with a dot in the name; a directory or a dotless
        // file keeps its full name and clears any extension left by an earlier dialog.
        if (!TextUtils.isEmpty(type) && "file".equals(type) && fullname.lastIndexOf(".") != -1) {
            fileExtension = fullname.substring(fullname.lastIndexOf(".") + 1);
            baseName = fullname.substring(0, fullname.lastIndexOf("."));
        } else {
            fileExtension = null;
            baseName = items.get(position).getPath();
        }
        String hint = null;
        // The hint stays null for types other than file and dir.
        if (!TextUtils.isEmpty(type) && "file".equals(type)) {
            hint = activity.getResources().getString(R.string.mx_pan_please_input_file_name);
        } else {
            if (!TextUtils.isEmpty(type)) {
                if ("dir".equals(type)) {
                    hint = activity.getResources().getString(R.string.mx_pan_please_input_dir_name);
                }
            }
        }
        editText.setHint(hint);
        editText.setText(baseName);
        editText.setBackground(activity.getResources().getDrawable(R.drawable.mx_pan_create_new_file_bg));
        editText.setTextSize(13.0f);
        // Puts the cursor after the last character, so typing appends to the base name.
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(lp);
        builder.setView(editText);
        builder.setPositiveButton(activity.getResources().getString(R.string.mx_ok), new RenameClickListener(this, type, editText, position, nameView));
        builder.setNegativeButton(activity.getResources().getString(R.string.mx_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        Dialog dialog = builder.create();
        // Asks for the soft keyboard as soon as the dialog opens, since the field already
        // requested focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Restarts the upload of a locally stored file. The store row (its _id comes from getStatus)
     * is marked "uploading" for the current identity, then PanUploadManager starts with the item
     * URI string as key, the getUpdateTime value, the name and the local path from
     * getReadPermission. Finally the shared callback refreshes the list. Nothing happens without a
     * current user and identity, and a missing local file only shows a toast.
     */
    private void startUpload(Context context, int position) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            Uri uri = PanStoreContract.PanStoreColumns.getItemUri(context, items.get(position).getStatus());
            File f = new File(items.get(position).getReadPermission());
            if (f.exists()) {
                ContentValues values = new ContentValues();
                values.put("file_upload_status", "uploading");
                // The selection includes the current identity id, so only that account's row with
                // this _id is changed.
                context.getContentResolver().update(PanStoreContract.PanStoreColumns.getContentUri(context), values, "current_user_id = ? and _id = ? ", new String[]{String.valueOf(account.getCurrentIdentity().getId()), String.valueOf(items.get(position).getStatus())});
                PanUploadManager.getInstance().startUpload(context, uri.toString(), items.get(position).getUpdateTime(), items.get(position).getPath(), items.get(position).getReadPermission());
                CallbackManager.Callback2 callBack = CallbackManager.getInstance().getCallback();
                if (callBack != null) {
                    callBack.onUpdate();
                }
            } else {
                WBSysUtils.toast(context, context.getResources().getString(R.string.mx_file_not_exist), 0);
            }
        }
    }

    // Shows size, creator and time on one line, or on separate views when that line would wrap.
    private void bindFileInfo(String fileSize, String creator, String sendTimeInfo) {
        String infoText = fileSize + " · " + creator + " · " + sendTimeInfo;
        // The combined line is filled but kept hidden while it is measured, so the choice below
        // does not flash on screen.
        viewHolder.info.setVisibility(View.GONE);
        viewHolder.info.setText(infoText);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // Available width is the display width minus the row's left padding, the icon size and the
        // right margin. For example, a 1080 px display with 48, 120 and 32 px leaves 880 px.
        int width = wm.getDefaultDisplay().getWidth() - activity.getResources().getDimensionPixelOffset(R.dimen.mx_item_only_text_padding_left) - activity.getResources().getDimensionPixelSize(R.dimen.mx_pan_icon_size) - activity.getResources().getDimensionPixelOffset(R.dimen.mx_pan_file_info_margin_right);
        // Measuring at most that width with an unspecified height lays out the text, so
        // getLineCount reports how many lines it would wrap to.
        viewHolder.info.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Two or more lines switch to the three separate views, each later part keeping its " · "
        // separator as a prefix.
        if (viewHolder.info.getLineCount() >= 2) {
            viewHolder.info.setVisibility(View.GONE);
            viewHolder.infoContainer.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.creatorText.setVisibility(View.VISIBLE);
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setText(fileSize);
            viewHolder.timeText.setText(" · " + sendTimeInfo);
            viewHolder.creatorText.setText(" · " + creator);
            return;
        }
        viewHolder.info.setVisibility(View.VISIBLE);
        viewHolder.infoContainer.setVisibility(View.GONE);
        viewHolder.sizeText.setVisibility(View.GONE);
        viewHolder.timeText.setVisibility(View.GONE);
        viewHolder.creatorText.setVisibility(View.GONE);
        viewHolder.info.setText(infoText);
    }

    /**
     * Clears an entry's download state so it can be fetched again. The in-memory status under the
     * item URI string is removed, and file_download_status is blanked in the store before the
     * shared callback refreshes the list. The in-memory status is removed even without a current
     * user; only the store update is skipped then.
     */
    private void resetDownload(int position) {
        CloudFileInfo itemInfo = items.get(position);
        if (itemInfo == null) {
            return;
        }
        Uri uri = PanStoreContract.PanStoreColumns.getItemUri(activity, itemInfo.getStatus());
        DownloadStatusManager.getInstance().removeStatus(uri.toString());
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account != null && account.getCurrentIdentity() != null) {
            String[] selectionArgs = new String[]{String.valueOf(account.getCurrentIdentity().getId()), String.valueOf(itemInfo.getStatus())};
            ContentValues values = new ContentValues();
            values.put("file_download_status", "");
            activity.getContentResolver().update(PanStoreContract.PanStoreColumns.getContentUri(activity), values, "current_user_id = ? and _id = ? ", selectionArgs);
        }
        CallbackManager.Callback2 callback = CallbackManager.getInstance().getCallback();
        if (callback != null) {
            callback.onUpdate();
        }
    }

    public List<CloudFileInfo> getItems() {
        return this.items;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean isShowTypeLabel() {
        return this.showTypeLabel;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    public boolean isPickMode() {
        return this.pickMode;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * The id is just the position, so it changes whenever entries are inserted or removed above a
     * row.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stays null for position 0, which forces a header on the first row.
        String lastType = null;
        // New rows look up their views once and cache them as the tag; recycled rows reuse the
        // holder. That is why each branch below resets the visibility of every widget it does not
        // use.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.pan_personal_fils_item, null);
            this.viewHolder = new FileViewHolder();
            this.viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.file_sharing_layout);
            this.viewHolder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
            this.viewHolder.name = (TextView) convertView.findViewById(R.id.file_name);
            this.viewHolder.info = (TextView) convertView.findViewById(R.id.files_info);
            this.viewHolder.moreButton = (ImageView) convertView.findViewById(R.id.more_option);
            this.viewHolder.subareaButton = (ImageView) convertView.findViewById(R.id.pan_subarea_details);
            this.viewHolder.completedIcon = (ImageView) convertView.findViewById(R.id.download_completed_icon);
            this.viewHolder.areaName = (TextView) convertView.findViewById(R.id.area_name);
            this.viewHolder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.mx_pan_upload_progress_bar);
            this.viewHolder.downloadProgress = (CircleProgressBarView) convertView.findViewById(R.id.mx_pan_download_progress);
            this.viewHolder.infoContainer = (RelativeLayout) convertView.findViewById(R.id.file_info_container);
            this.viewHolder.sizeText = (TextView) convertView.findViewById(R.id.file_size);
            this.viewHolder.creatorText = (TextView) convertView.findViewById(R.id.file_creator);
            this.viewHolder.timeText = (TextView) convertView.findViewById(R.id.file_time);
            convertView.setTag(this.viewHolder);
        } else {
            this.viewHolder = (FileViewHolder) convertView.getTag();
        }
        this.viewHolder.name.setText(this.items.get(position).getPath());
        String type = this.items.get(position).getCreator();
        if (position != 0) {
            lastType = this.items.get(position - 1).getCreator();
        }
        int drawableId = this.items.get(position).getVersion();
        // The type's own drawable, used as the icon unless an image thumbnail can be shown.
        Drawable drawable = ContextCompat.getDrawable(this.activity, drawableId);
        if (TextUtils.equals(type, "file")) {
            // Only the image placeholder gets a thumbnail, and only when getMimeType names a local
            // file that exists; every other case shows the drawable.
            if (drawableId == R.drawable.mx_file_image_90x90) {
                String path = this.items.get(position).getMimeType();
                if (!TextUtils.isEmpty(path)) {
                    File localFile = new File(path);
                    if (localFile.exists()) {
                        ImageLoader.getInstance().displayImage(localFile, this.viewHolder.icon);
                    } else {
                        this.viewHolder.icon.setImageDrawable(drawable);
                    }
                } else {
                    this.viewHolder.icon.setImageDrawable(drawable);
                }
            } else {
                this.viewHolder.icon.setImageDrawable(drawable);
            }
        } else {
            this.viewHolder.icon.setImageDrawable(drawable);
        }
        String downloadStatus;
        String uploadStatus;
        switch (type) {
            // Directory rows show no size or creator info and no progress widgets, only the header
            // and the more button.
            case "dir":
                this.viewHolder.areaName.setText(this.activity.getResources().getString(R.string.mx_pan_personal_dirs));
                this.viewHolder.info.setVisibility(View.GONE);
                this.viewHolder.infoContainer.setVisibility(View.GONE);
                if (lastType == null) {
                    this.viewHolder.areaName.setVisibility(View.VISIBLE);
                    // With showTypeLabel, the header text set above is replaced by the shorter
                    // label.
                    if (this.showTypeLabel) {
                        this.viewHolder.areaName.setText(this.activity.getResources().getString(R.string.mx_pan_dir));
                    }
                } else if (type.equals(lastType)) {
                    this.viewHolder.areaName.setVisibility(View.GONE);
                } else {
                    if (this.showTypeLabel) {
                        this.viewHolder.areaName.setText(this.activity.getResources().getString(R.string.mx_pan_dir));
                    }
                    this.viewHolder.areaName.setVisibility(View.VISIBLE);
                }
                this.viewHolder.moreButton.setVisibility(View.VISIBLE);
                this.viewHolder.subareaButton.setVisibility(View.GONE);
                this.viewHolder.completedIcon.setVisibility(View.GONE);
                this.viewHolder.uploadProgress.setVisibility(View.GONE);
                this.viewHolder.downloadProgress.setVisibility(View.GONE);
                // This check runs after the button was made visible, so a moreMenuPosition of zero
                // or more always hides it.
                if (this.moreMenuPosition >= 0) {
                    this.viewHolder.moreButton.setVisibility(View.GONE);
                }
                this.viewHolder.moreButton.setOnClickListener(new ItemMenuClickListener(this.viewHolder, type, position));
                break;
            case "file":
                this.viewHolder.areaName.setText(this.activity.getResources().getString(R.string.mx_pan_personal_files));
                if (lastType == null) {
                    this.viewHolder.areaName.setVisibility(View.VISIBLE);
                    if (this.showTypeLabel) {
                        this.viewHolder.areaName.setText(this.activity.getResources().getString(R.string.mx_pan_file));
                    }
                } else if (type.equals(lastType)) {
                    this.viewHolder.areaName.setVisibility(View.GONE);
                } else {
                    this.viewHolder.areaName.setVisibility(View.VISIBLE);
                    if (this.showTypeLabel) {
                        this.viewHolder.areaName.setText(this.activity.getResources().getString(R.string.mx_pan_file));
                    }
                }
                // The ring starts visible and the upload-state branches below hide it where no
                // download is shown.
                this.viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                if (this.items.get(position).isShared()) {
                    this.viewHolder.completedIcon.setVisibility(View.VISIBLE);
                } else {
                    this.viewHolder.completedIcon.setVisibility(View.GONE);
                }
                this.viewHolder.subareaButton.setVisibility(View.GONE);
                this.viewHolder.moreButton.setVisibility(View.VISIBLE);
                // The item URI string built from the store _id is the key this entry shares across
                // PanUploadManager, DownloadStatusManager, UploadProgressManager and
                // CallbackRegistry.
                Uri uri = PanStoreContract.PanStoreColumns.getItemUri(this.activity, this.items.get(position).getStatus());
                String key = uri.toString();
                uploadStatus = PanUploadManager.getInstance().getUploadStatus(key, this.items.get(position).getEditor());
                downloadStatus = DownloadStatusManager.getInstance().getStatus(key, this.items.get(position).getType());
                // Binders are registered on every bind so a recycled row's progress views receive
                // updates for this entry; the branches below unregister or disable them when no
                // progress is expected.
                UploadProgressManager.getInstance().register(key, new UploadProgressBinder(this.viewHolder.uploadProgress, false));
                CallbackRegistry.getInstance().registerCallback(key, new DownloadProgressBinder(this.viewHolder.downloadProgress, false));
                // A finished upload shows file info and the download state; an active one shows
                // only the upload bar; a stopped or failed one shows a red message. Any other
                // status leaves the widgets as set above.
                if (TextUtils.equals(uploadStatus, "upload_complete")) {
                    // A finished download hides the ring and shows the tick only while the local
                    // file at getMimeType exists, so deleting that file removes the tick on the
                    // next bind.
                    if (TextUtils.equals(downloadStatus, "download_complete")) {
                        this.viewHolder.downloadProgress.setVisibility(View.GONE);
                        String downloadedFilePath = this.items.get(position).getMimeType();
                        File downloaded = new File(downloadedFilePath);
                        if (downloaded.exists()) {
                            this.viewHolder.completedIcon.setVisibility(View.VISIBLE);
                        } else {
                            this.viewHolder.completedIcon.setVisibility(View.GONE);
                        }
                        CallbackRegistry.getInstance().disableCallback(key);
                    } else if (TextUtils.equals(downloadStatus, "download_loading")) {
                        this.viewHolder.completedIcon.setVisibility(View.GONE);
                        this.viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        CallbackRegistry.getInstance().enableCallback(key);
                    } else {
                        this.viewHolder.downloadProgress.setVisibility(View.GONE);
                        this.viewHolder.completedIcon.setVisibility(View.GONE);
                        CallbackRegistry.getInstance().disableCallback(key);
                    }
                    UploadProgressManager.getInstance().unregister(key);
                    // getFileUrl fills the creator slot and getLocalTime the time slot of the info
                    // line.
                    String formatFileSize = WBSysUtils.getFileSize(this.items.get(position).getSize());
                    bindFileInfo(formatFileSize, this.items.get(position).getFileUrl(), DateFormatUtils.formatSmartDate(this.activity, this.items.get(position).getLocalTime()));
                    this.viewHolder.uploadProgress.setVisibility(View.GONE);
                    this.viewHolder.info.setTextColor(this.activity.getResources().getColor(R.color.mx_grey_light));
                } else if (TextUtils.equals(uploadStatus, "uploading")) {
                    this.viewHolder.info.setVisibility(View.GONE);
                    this.viewHolder.infoContainer.setVisibility(View.GONE);
                    this.viewHolder.uploadProgress.setVisibility(View.VISIBLE);
                    this.viewHolder.downloadProgress.setVisibility(View.GONE);
                    // Marks the key as uploading, so the bar registered above is driven by
                    // progress updates.
                    UploadProgressManager.getInstance().setUploading(key);
                } else if (TextUtils.equals(uploadStatus, "upload_error")) {
                    this.viewHolder.info.setVisibility(View.VISIBLE);
                    this.viewHolder.infoContainer.setVisibility(View.GONE);
                    this.viewHolder.uploadProgress.setVisibility(View.GONE);
                    this.viewHolder.downloadProgress.setVisibility(View.GONE);
                    this.viewHolder.info.setText(R.string.mx_pan_upload_error);
                    this.viewHolder.info.setTextColor(this.activity.getResources().getColor(R.color.mx_pan_upload_error_or_stop_color));
                    // Failed and stopped uploads drop the progress binder, as no more progress is
                    // expected for them.
                    UploadProgressManager.getInstance().unregister(key);
                } else if (TextUtils.equals(uploadStatus, "upload_stop")) {
                    this.viewHolder.info.setVisibility(View.VISIBLE);
                    this.viewHolder.infoContainer.setVisibility(View.GONE);
                    this.viewHolder.uploadProgress.setVisibility(View.GONE);
                    this.viewHolder.downloadProgress.setVisibility(View.GONE);
                    this.viewHolder.info.setText(R.string.mx_pan_upload_stop);
                    this.viewHolder.info.setTextColor(this.activity.getResources().getColor(R.color.mx_pan_upload_error_or_stop_color));
                    UploadProgressManager.getInstance().unregister(key);
                }
                this.viewHolder.moreButton.setOnClickListener(new ItemMenuClickListener(this.viewHolder, type, position));
                // Tapping the download ring clears the entry's download state through
                // resetDownload.
                this.viewHolder.downloadProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PanFileListAdapter.this.resetDownload(position);
                    }
                });
                if (this.moreMenuPosition >= 0) {
                    this.viewHolder.moreButton.setVisibility(View.GONE);
                }
                break;
            // Group rows offer only the subarea button, which fetches the group by its
            // getCreateTime value and opens PanSubareaDetailsActivity with the returned name and
            // membership.
            case "group":
                this.viewHolder.areaName.setText(this.activity.getResources().getString(R.string.mx_pan_file_sharing));
                this.viewHolder.areaName.setVisibility(View.GONE);
                this.viewHolder.subareaButton.setVisibility(View.VISIBLE);
                this.viewHolder.moreButton.setVisibility(View.GONE);
                this.viewHolder.info.setVisibility(View.GONE);
                this.viewHolder.uploadProgress.setVisibility(View.GONE);
                this.viewHolder.downloadProgress.setVisibility(View.GONE);
                this.viewHolder.completedIcon.setVisibility(View.GONE);
                this.viewHolder.infoContainer.setVisibility(View.GONE);
                this.viewHolder.subareaButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PanRepository().getGroupFiles(String.valueOf(PanFileListAdapter.this.items.get(position).getCreateTime()), new WBViewCallBack(PanFileListAdapter.this.activity) {
                            @Override
                            public void failure(MXError error) {
                                super.failure(error);
                            }

                            @Override
                            public void success(Object obj) {
                                super.success(obj);
                                // The success payload is cast to a fastjson JSONObject, so any
                                // other type throws ClassCastException here.
                                JSONObject jsonObject = (JSONObject) obj;
                                String labled_group_name = jsonObject.getString("name");
                                String labled_group_member = jsonObject.getString("membership");
                                Intent intent = new Intent(this.context, PanSubareaDetailsActivity.class);
                                intent.putExtra("group_name", labled_group_name);
                                intent.putExtra("group_member", labled_group_member);
                                this.context.startActivity(intent);
                            }
                        });
                    }
                });
                break;
        }
        // Dimming here matches isEnabled, so rows that refuse taps look faded; the more button is
        // hidden in both modes.
        if (this.selectMode) {
            // The directory is dimmed only when it sits at selectedPosition and selectedFid equals
            // folderId.
            if (type.equals("dir") && this.selectedPosition == position && String.valueOf(this.selectedFid).equals(String.valueOf(this.folderId))) {
                this.viewHolder.rowLayout.setAlpha(0.6f);
            } else if (type.equals("file")) {
                this.viewHolder.rowLayout.setAlpha(0.6f);
            } else {
                this.viewHolder.rowLayout.setAlpha(1.0f);
            }
            this.viewHolder.moreButton.setVisibility(View.GONE);
        } else if (isPickMode()) {
            if (type.equals("file")) {
                this.viewHolder.rowLayout.setAlpha(0.6f);
            } else {
                this.viewHolder.rowLayout.setAlpha(1.0f);
            }
            this.viewHolder.moreButton.setVisibility(View.GONE);
        } else {
            // Outside both modes every row is opaque, undoing any alpha left on a recycled row.
            this.viewHolder.rowLayout.setAlpha(1.0f);
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        if (this.selectMode) {
            if (this.items.get(position).getCreator().equals("file")) {
                return false;
            }
            if (!this.items.get(position).getCreator().equals("dir")) {
                return true;
            }
            if (position == this.selectedPosition && String.valueOf(this.selectedFid).equals(String.valueOf(this.folderId))) {
                return false;
            }
            return true;
        } else if (!isPickMode()) {
            return true;
        } else {
            if (this.items.get(position).getCreator().equals("file")) {
                return false;
            }
            return true;
        }
    }

    /**
     * Changing the folder changes whether the recorded directory counts as the one being moved.
     */
    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Replaces the list reference; the ListView redraws only after notifyDataSetChanged is called.
     */
    public void setItems(List<CloudFileInfo> items) {
        this.items = items;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public long getFolderId() {
        return this.folderId;
    }

    public void setMoreMenuPosition(int moreMenuPosition) {
        this.moreMenuPosition = moreMenuPosition;
    }

    public void setSelectedFid(long selectedFid) {
        this.selectedFid = selectedFid;
    }

    public void setShowTypeLabel(boolean showTypeLabel) {
        this.showTypeLabel = showTypeLabel;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public long getSelectedFid() {
        return this.selectedFid;
    }

    public void setPickMode(boolean pickMode) {
        this.pickMode = pickMode;
    }

    /**
     * Views of one row, found once at inflation and stored as that row's tag.
     */
    private class FileViewHolder {
        ImageView completedIcon;
        ImageView icon;
        TextView areaName;
        TextView sizeText;
        TextView info;
        TextView creatorText;
        TextView timeText;
        ImageView moreButton;
        TextView name;
        RelativeLayout rowLayout;
        ImageView subareaButton;
        ProgressBar uploadProgress;
        CircleProgressBarView downloadProgress;
        RelativeLayout infoContainer;
    }

    /**
     * Handles a row's more button by building a menu from the entry's current upload state and
     * running the chosen action on the adapter's list at the captured position.
     */
    class ItemMenuClickListener implements View.OnClickListener {
        private FileViewHolder holder;
        private int position;
        private String type;

        /**
         * The position is captured at bind time, so actions read whatever entry the list holds at
         * that index when they run.
         */
        public ItemMenuClickListener(FileViewHolder holder, String type, int position) {
            this.holder = holder;
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            final List<String> menuList = new ArrayList();
            CloudFileInfo info = PanFileListAdapter.this.items.get(this.position);
            String key = PanStoreContract.PanStoreColumns.getItemUri(PanFileListAdapter.this.activity, info.getStatus()).toString();
            final String uploadStatus = PanUploadManager.getInstance().getUploadStatus(key, info.getEditor());
            // A finished upload offers mx_pan_forward (files only), mx_move, mx_rename and
            // mx_delete. Pending uploads offer a stop, continue or re-upload item plus mx_delete.
            // Any other status leaves the menu empty.
            if (TextUtils.equals(uploadStatus, "upload_complete")) {
                if (!TextUtils.isEmpty(this.type) && "file".equals(this.type)) {
                    menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_forward));
                }
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_move));
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_rename));
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_delete));
            } else if (TextUtils.equals(uploadStatus, "uploading")) {
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_upload_stop_item));
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_delete));
            } else if (TextUtils.equals(uploadStatus, "upload_stop")) {
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_upload_continue_upload_item));
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_delete));
            } else if (TextUtils.equals(uploadStatus, "upload_error")) {
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_upload_reupload_item));
                menuList.add(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_delete));
            }
            // Final copy of the type for use inside the nested delete dialog.
            final String itemType = this.type;
            MXDialog.Builder builder = new MXDialog.Builder(PanFileListAdapter.this.activity);
            builder.setItems((CharSequence[]) menuList.toArray(new String[menuList.size()]), new DialogInterface.OnClickListener() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int which) {
                    // The choice is found by comparing the chosen text with each resource string,
                    // so the menu labels must all differ.
                    if (menuList.get(which).equals(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_forward))) {
                        CallbackManager.Callback2 callBack = CallbackManager.getInstance().getCallback();
                        if (callBack != null) {
                            // Forwarding only reports the position to the shared callback; without
                            // one nothing happens.
                            callBack.onProgress(ItemMenuClickListener.this.position);
                            return;
                        }
                        return;
                    } else if (menuList.get(which).equals(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_move))) {
                        // The row and its getUpdateTime value are recorded before reporting, so
                        // once select mode is on, getView and isEnabled can exclude this directory
                        // as a target.
                        PanFileListAdapter.this.selectedPosition = ItemMenuClickListener.this.position;
                        PanFileListAdapter.this.selectedFid = PanFileListAdapter.this.items.get(ItemMenuClickListener.this.position).getUpdateTime();
                        CallbackManager.Callback2 callBack = CallbackManager.getInstance().getCallback();
                        if (callBack != null) {
                            callBack.onResult(PanFileListAdapter.this.selectedPosition, String.valueOf(PanFileListAdapter.this.items.get(ItemMenuClickListener.this.position).getCreateTime()), String.valueOf(PanFileListAdapter.this.items.get(ItemMenuClickListener.this.position).getUpdateTime()));
                            return;
                        }
                        return;
                    } else if (menuList.get(which).equals(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_rename))) {
                        PanFileListAdapter.this.showRenameDialog(ItemMenuClickListener.this.position, ItemMenuClickListener.this.type, ItemMenuClickListener.this.holder.name);
                        return;
                    } else if (menuList.get(which).equals(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_delete))) {
                        // Asks for confirmation; the message depends on file or dir and stays null
                        // for other types.
                        MXDialog.Builder builder = new MXDialog.Builder(PanFileListAdapter.this.activity);
                        builder.setTitle(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_warning_dialog_title));
                        String warning_message = null;
                        if (!TextUtils.isEmpty(itemType) && "file".equals(itemType)) {
                            warning_message = PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_delete_file_message);
                        } else if (!TextUtils.isEmpty(itemType) && "dir".equals(itemType)) {
                            warning_message = PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_delete_message);
                        }
                        builder.setMessage(warning_message);
                        builder.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An entry whose upload never finished exists only locally. Its
                                // uploader is cancelled and unregistered and its store row deleted
                                // for the current identity, without contacting the server.
                                if (TextUtils.equals(uploadStatus, "upload_error") || TextUtils.equals(uploadStatus, "upload_stop") || TextUtils.equals(uploadStatus, "uploading")) {
                                    UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                                    if (account == null || account.getCurrentIdentity() == null) {
                                        return;
                                    }
                                    FileUploader2 uploader = PanUploadManager.getInstance().getUploader(key);
                                    if (uploader != null) {
                                        uploader.cancelUpload();
                                    }
                                    PanUploadManager.getInstance().unregisterUploader(key);
                                    PanFileListAdapter.this.activity.getContentResolver().delete(PanStoreContract.PanStoreColumns.getContentUri(PanFileListAdapter.this.activity), "_id = ? and current_user_id = ?", new String[]{String.valueOf(ItemMenuClickListener.this.getOuter().items.get(ItemMenuClickListener.this.position).getStatus()), String.valueOf(account.getCurrentIdentity().getId())});
                                    CallbackManager.Callback2 callBack = CallbackManager.getInstance().getCallback();
                                    if (callBack != null) {
                                        callBack.onUpdate();
                                    }
                                } else {
                                    // A finished entry is deleted on the server by its
                                    // getCreateTime value. Only on success are its local records
                                    // removed recursively and its cached copy deleted.
                                    new PanRepository().deleteFile(String.valueOf(ItemMenuClickListener.this.getOuter().items.get(ItemMenuClickListener.this.position).getCreateTime()), new WBViewCallBack(PanFileListAdapter.this.activity) {
                                        @Override
                                        public void failure(MXError error) {
                                            super.failure(error);
                                        }

                                        @Override
                                        public void success(Object obj) {
                                            super.success(obj);
                                            WBSysUtils.toast(this.context, this.context.getResources().getString(R.string.mx_pan_delete_toast_text), 0);
                                            this.context.getContentResolver();
                                            UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
                                            if (currentUser != null && currentUser.getCurrentIdentity() != null) {
                                                PanStoreDatabase.getInstance(this.context).removeDirRecursive(ItemMenuClickListener.this.getOuter().items.get(ItemMenuClickListener.this.position).getCreateTime());
                                                String dirPath = new PanRepository().buildFilePath(this.context, String.valueOf(ItemMenuClickListener.this.getOuter().items.get(ItemMenuClickListener.this.position).getUpdateTime()));
                                                String separator = File.separator;
                                                // The cached copy lives under panfiles in the kit's
                                                // SD card folder without a doubled separator; for
                                                // example, "/a/b" and "a/b" both give
                                                // <sdcard>/panfiles/a/b.
                                                String pathForFile = dirPath.startsWith(separator)
                                                        ? MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles" + dirPath
                                                        : MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/panfiles/" + dirPath;
                                                File file = new File(pathForFile + separator + ItemMenuClickListener.this.getOuter().items.get(ItemMenuClickListener.this.position).getPath());
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                CallbackManager.Callback2 callBack = CallbackManager.getInstance().getCallback();
                                                if (callBack != null) {
                                                    callBack.onUpdate();
                                                }
                                            }
                                        }
                                    });
                                }
                                // The confirmation closes at once; a server delete finishes later
                                // through its callback.
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        Dialog deleteDialog = builder.create();
                        deleteDialog.setCancelable(true);
                        deleteDialog.show();
                        return;
                    } else if (menuList.get(which).equals(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_upload_stop_item))) {
                        // Stopping cancels and unregisters the running uploader and stores
                        // upload_stop, so the next menu offers the continue item.
                        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                        if (account == null || account.getCurrentIdentity() == null) {
                            return;
                        }
                        FileUploader2 uploader = PanUploadManager.getInstance().getUploader(key);
                        if (uploader != null) {
                            uploader.cancelUpload();
                        }
                        PanUploadManager.getInstance().unregisterUploader(key);
                        ContentValues values = new ContentValues();
                        values.put("file_upload_status", "upload_stop");
                        PanFileListAdapter.this.activity.getContentResolver().update(PanStoreContract.PanStoreColumns.getContentUri(PanFileListAdapter.this.activity), values, "current_user_id = ? and _id = ? ", new String[]{String.valueOf(account.getCurrentIdentity().getId()), String.valueOf(ItemMenuClickListener.this.getOuter().items.get(ItemMenuClickListener.this.position).getStatus())});
                        CallbackManager.Callback2 callBack = CallbackManager.getInstance().getCallback();
                        if (callBack != null) {
                            callBack.onUpdate();
                            return;
                        }
                        return;
                    } else if (menuList.get(which).equals(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_upload_continue_upload_item))) {
                        // Continuing and re-uploading both go through startUpload, which first
                        // checks that the local file still exists.
                        PanFileListAdapter.this.startUpload(PanFileListAdapter.this.activity, ItemMenuClickListener.this.position);
                        return;
                    } else if (menuList.get(which).equals(PanFileListAdapter.this.activity.getResources().getString(R.string.mx_pan_upload_reupload_item))) {
                        PanFileListAdapter.this.startUpload(PanFileListAdapter.this.activity, ItemMenuClickListener.this.position);
                        return;
                    } else {
                        return;
                    }
                }
            });
            builder.create();
            builder.show();
        }

        /**
         * Lets the nested anonymous classes reach the adapter's private items list.
         */
        final PanFileListAdapter getOuter() {
            return PanFileListAdapter.this;
        }
    }

}
