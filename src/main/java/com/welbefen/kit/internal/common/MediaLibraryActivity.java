/*
 * Shows every image and video from the device media store in a checkable grid and returns the
 * chosen ones to the caller. init() wires the views, creates a main-thread handler and starts a
 * loader thread that queries images and videos, merges them by descending id and posts the list to
 * the adapter. Grid taps toggle selection and update the send label and button. The check control
 * opens a preview screen whose result (request code 3) either updates items, syncs the selection
 * or is passed straight back. The send button returns parallel arrays of paths and media types as
 * the activity result.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.bean.MediaItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationRecentImagePreviewActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.FileUtils2;
import unnamed.MediaPickerAdapter;

/**
 * 自定义媒体库
 */
public class MediaLibraryActivity extends BaseActivity {

    public final static String EXTRA_FROM_ALBUM = "IS_FROM_ALBUM";
    public final static String EXTRA_HAD_SELECTED_IMAGE = "HAD_SELECTED_IMAGE";
    public final static String EXTRA_EDIT_AND_SCAN = "EDIT_AND_SCAN";
    /**
     * Keys of the two result extras; both hold String arrays of equal length, indexed the same
     * way.
     */
    public final static String EXTRA_ALL_MEDIA_PATH = "all_media_path";
    public final static String EXTRA_ALL_MEDIA_TYPE = "all_media_type";

    private GridView mediaGridView;
    private MediaPickerAdapter adapter;
    private CheckBox originCheckBox;
    private ContentResolver contentResolver;
    private MediaLoaderThread loaderThread;
    private TextView titleText;
    private Handler handler;
    private MXThemeButton sendButton;
    private TextView sendText;
    /**
     * Starts empty and is replaced as a whole by the loader's result on the main thread.
     */
    private List<MediaItem> allMedia = new ArrayList<>();

    /**
     * Holds the activity only through a weak reference, so the thread does not keep a finished
     * screen alive; if the activity is gone when run() starts, nothing is queried.
     */
    static class MediaLoaderThread extends Thread {
        private WeakReference<MediaLibraryActivity> activityRef;

        public MediaLoaderThread(MediaLibraryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            Looper.prepare();
            MediaLibraryActivity activity = activityRef.get();
            if (activity != null) {
                // The query runs on this thread. The adapter update is posted to the activity's
                // handler, which init() creates on the main thread, and skipped once the screen is
                // destroyed.
                final List<MediaItem> loaded = activity.loadAllMedia();
                activity.handler.post(() -> {
                    if (activity.isDestroyed()) {
                        return;
                    }
                    activity.allMedia = loaded;
                    activity.adapter.setItems(activity.allMedia);
                    activity.toastIfEmpty();
                });
            }
            // Nothing is posted to this thread's own queue, so its looper is quit before it loops,
            // and the thread ends instead of blocking.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }

    /**
     * 启动媒体库
     *
     * @param activity 来源
     * @param requestId 请求码
     */
    public static void launch(Activity activity, int requestId) {
        // The caller gets the chosen media in its onActivityResult under this request code,
        // through the two array extras.
        activity.startActivityForResult(new Intent(activity, MediaLibraryActivity.class), requestId);
    }

    /**
     * Toggles the tapped item and updates the send label and button. With two items selected, the
     * label becomes the send text followed by "(2)" and the button is enabled; at zero it shows
     * the bare text and is disabled. refreshSendState() then also updates the original-size
     * checkbox label.
     */
    private final MediaPickerAdapter.ClickListener selectionListener = new MediaPickerAdapter.ClickListener() {
        @Override
        public void onClick(int position) {
            // 切换媒体状态
            adapter.toggleSelection(position);
            int selectedSize = adapter.getSelectedItems().size();
            if (selectedSize > 0) {
                sendText.setText(getResources().getString(R.string.mx_send) + "(" + selectedSize + ")");
                sendButton.setEnabled(true);
            } else {
                sendText.setText(getResources().getString(R.string.mx_send));
                sendButton.setEnabled(false);
            }
            refreshSendState();
        }
    };

    /**
     * Orders by numeric id, largest first: for ids "12" and "9", Long.compare(9, 12) is negative,
     * so 12 comes before 9, although "9" would sort first as text.
     */
    private static int compareById(MediaItem o1, MediaItem o2) {
        return Long.compare(Long.parseLong(o2.getId()), Long.parseLong(o1.getId()));
    }

    /**
     * The checkbox is hidden in init(), but the setChecked calls in onActivityResult and
     * refreshSendState still fire this listener.
     */
    private void onOriginCheckChanged(CompoundButton buttonView, boolean isChecked) {
        refreshSendState();
    }

    /**
     * 发送选中的媒体
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the adapter's selected items are sent; with none, a toast asks the user to pick
            // some and the screen stays open.
            ArrayList<MediaItem> allMedia = adapter.getSelectedItems();
            if (allMedia.isEmpty()) {
                WBSysUtils.toast(MediaLibraryActivity.this, getString(R.string.mx_toast_select_media_you_want_send), Toast.LENGTH_SHORT);
                return;
            }

            // 文件路径集合
            int fileSize = allMedia.size();
            String[] selectFilePath = new String[fileSize];
            String[] selectFileType = new String[allMedia.size()];
            // Paths and types share index i; types are the media-type codes as strings, so an
            // image followed by a video gives {"0", "1"}.
            for (int i = 0; i < fileSize; i++) {
                selectFilePath[i] = allMedia.get(i).getSdcardPath();
                selectFileType[i] = String.valueOf(allMedia.get(i).getMediaType());
            }
            Intent intent = new Intent();
            intent.putExtra(EXTRA_ALL_MEDIA_PATH, selectFilePath);
            intent.putExtra(EXTRA_ALL_MEDIA_TYPE, selectFileType);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    // 打开图片预览页面
    private void openPreview(MediaItem model, boolean isChecked) {
        GalleryItem image = new GalleryItem();
        image.setId(model.getId());
        image.setSdcardPath(model.getSdcardPath());
        image.setLength(model.getLength());
        image.setMimeType(model.getMimeType());
        Intent toSelectImagePreview = new Intent(this, ConversationRecentImagePreviewActivity.class);
        model.setChecked(isChecked);
        toSelectImagePreview.putExtra("recent_image", image);
        toSelectImagePreview.putExtra(EXTRA_FROM_ALBUM, true);
        toSelectImagePreview.putExtra(EXTRA_HAD_SELECTED_IMAGE, adapter.getSelectedItems());
        toSelectImagePreview.putExtra("no_origin_image_btn", true);
        toSelectImagePreview.putExtra("is_select_custom_emoji", false);
        startActivityForResult(toSelectImagePreview, 3);
    }

    /**
     * Called after the loaded list reaches the adapter, so an empty media store and a failed query
     * both end with the no-media toast.
     */
    private void toastIfEmpty() {
        if (adapter.isEmpty()) {
            WBSysUtils.toast(this, getString(R.string.mx_toast_no_media_found), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs on the loader thread. Each query already sorts by id descending, but the merged list
     * needs its own sort to interleave images and videos.
     */
    private ArrayList<MediaItem> loadAllMedia() {
        ArrayList<MediaItem> list = new ArrayList<>();
        list.addAll(queryImages());
        list.addAll(queryVideos());
        list.sort(MediaLibraryActivity::compareById);
        return list;
    }

    /**
     * Sums the byte sizes of the selected items for the original-size label; for example, sizes
     * 1000 and 2500 give 3500, which FileUtils2 then formats.
     */
    private long totalSelectedLength() {
        Collection<MediaItem> selectedItems = adapter.getSelectedItems();
        long totalLength = 0;
        for (MediaItem sendImg : selectedItems) {
            totalLength += sendImg.getLength();
        }
        return totalLength;
    }

    /**
     * Reads path, id, size and MIME type of each external image and tags it with media type 0;
     * rows with size 0 are skipped. The cursor is closed in the inner finally before an exception
     * reaches the outer catch, which only logs, so a failing query returns the items read so far,
     * possibly none.
     */
    private ArrayList<MediaItem> queryImages() {
        {
            final String[] IAMGE_THUMBNAIL_PROJECTION = new String[]{
                    MediaColumns.DATA,
                    BaseColumns._ID,
                    MediaColumns.SIZE,
                    MediaStore.Images.Media.MIME_TYPE
            };
            Cursor camera = null;
            ArrayList<MediaItem> list = new ArrayList<>();
            try {
                try {
                    camera = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IAMGE_THUMBNAIL_PROJECTION, null, null, BaseColumns._ID + " DESC");

                    if (camera != null && camera.getCount() > 0) {
                        while (camera.moveToNext()) {
                            MediaItem m = new MediaItem();
                            m.setId(camera.getString(camera
                                    .getColumnIndex(BaseColumns._ID)));
                            m.setSdcardPath(camera.getString(camera
                                    .getColumnIndex(MediaColumns.DATA)));
                            m.setLength(camera.getLong(camera
                                    .getColumnIndex(MediaColumns.SIZE)));
                            m.setMimeType(camera.getString(camera
                                    .getColumnIndex(MediaStore.Images.Media.MIME_TYPE)));
                            m.setMediaType(0);
                            if (m.getLength() != 0)
                                list.add(m);
                        }
                    }
                } finally {
                    if (null != camera) {
                        camera.close();
                    }
                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            return list;
        }
    }

    /**
     * Works like queryImages but for videos: items are tagged with media type 1, and the MIME type
     * column is not read, so video items carry no MIME type.
     */
    private ArrayList<MediaItem> queryVideos() {
        {
            final String[] VIDEO_THUMBNAIL_PROJECTION = new String[]{
                    MediaColumns.DATA,
                    BaseColumns._ID,
                    MediaColumns.SIZE
            };
            Cursor video = null;
            ArrayList<MediaItem> videoList = new ArrayList<>();
            try {
                try {
                    video = contentResolver.query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            VIDEO_THUMBNAIL_PROJECTION, null, null,
                            BaseColumns._ID + " DESC");// DESC倒序排序
                    {
                        if (video != null && video.getCount() > 0) {
                            while (video.moveToNext()) {
                                MediaItem m = new MediaItem();
                                m.setId(video.getString(video
                                        .getColumnIndex(BaseColumns._ID)));
                                m.setSdcardPath(video.getString(video
                                        .getColumnIndex(MediaColumns.DATA)));
                                m.setLength(video.getLong(video
                                        .getColumnIndex(MediaColumns.SIZE)));
                                m.setMediaType(1);
                                if (m.getLength() != 0)
                                    videoList.add(m);
                            }
                        }
                    }
                } finally {
                    if (null != video) {
                        video.close();
                    }

                }
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
            return videoList;
        }
    }

    /**
     * Order matters: contentResolver and handler are set and the adapter exists before the loader
     * thread starts, because the thread reads the resolver and its posted runnable uses the
     * handler and adapter. The handler is created here on the main thread, so the adapter update
     * runs there.
     */
    private void init() {
        contentResolver = this.getContentResolver();
        handler = new Handler();
        mediaGridView = ((GridView) findViewById(R.id.media_in_folder_gv));
        ImageButton leftButton = (ImageButton) findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaLibraryActivity.this.finish();
            }
        });
        titleText = (TextView) findViewById(R.id.title_name);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.mx_media_library);
        sendButton = findViewById(R.id.media_send);
        sendButton.setEnabled(false);
        sendText = findViewById(R.id.media_ok);
        sendButton.setOnClickListener(sendClickListener);
        originCheckBox = findViewById(R.id.orign_send);
        adapter = new MediaPickerAdapter(this);
        adapter.setCheckable(true);
        mediaGridView.setAdapter(adapter);
        loaderThread = new MediaLoaderThread(this);
        loaderThread.start();
        // 是否发送原图
        originCheckBox.setVisibility(View.GONE);
        originCheckBox.setOnCheckedChangeListener((button, isChecked) -> onOriginCheckChanged(button, isChecked));
        adapter.setClickListener(selectionListener);
        // The adapter's check callback opens the preview for that item; selection changes made
        // there come back through onActivityResult.
        adapter.setCheckListener((item, isChecked) -> openPreview(item, isChecked));
    }

    /**
     * Recomputes both labels from the adapter's current selection. The original-size checkbox
     * shows the formatted total only when it is checked and something is selected. If it is
     * checked with nothing selected, it is unchecked, which fires onOriginCheckChanged once more
     * and then takes the plain-label path.
     */
    protected void refreshSendState() {
        boolean boxIsOriginChecked = originCheckBox.isChecked();
        Collection<MediaItem> selectedItems = adapter.getSelectedItems();
        int selectSize = selectedItems.size();
        if (boxIsOriginChecked && selectSize > 0) {
            String length = FileUtils2.formatFileSize(totalSelectedLength());
            originCheckBox.setText(getString(R.string.mx_button_send_original_pic) + "(" + length + ")");
        } else {
            originCheckBox.setText(getString(R.string.mx_button_send_original_pic));
            if (boxIsOriginChecked && selectSize <= 0) {
                originCheckBox.setChecked(false);
            }
        }
        int imgSize = selectedItems.size();
        if (imgSize > 0) {
            sendText.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(imgSize) + ")");
            sendButton.setEnabled(true);
        } else {
            sendText.setText(getResources().getString(R.string.mx_send));
            sendButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the preview started in openPreview.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // When the preview edited the image, matching items take the new path, thumbnail and
            // size, and the grid redraws; otherwise the preview's data becomes this screen's
            // result as it is.
            if (data.getBooleanExtra(EXTRA_EDIT_AND_SCAN, false)) {
                GalleryItem mSdcardPath = (GalleryItem) data
                        .getSerializableExtra("recent_image");
                for (MediaItem model : adapter.getItems()) {
                    if (null != mSdcardPath
                            && model.getId().equals(mSdcardPath.getId())) {
                        model.setSdcardThumbnailPath(mSdcardPath.getSdcardThumbnailPath());
                        model.setLength(mSdcardPath.getLength());
                        model.setSdcardPath(mSdcardPath.getSdcardPath());
                        model.setId(mSdcardPath.getId());
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == 3) {
            // A cancelled preview still reports the item's checked state: the first item with the
            // same id is synced into the adapter's selection, and then the loop stops.
            if (data != null) {
                GalleryItem mSdcardPath = (GalleryItem) data
                        .getSerializableExtra("recent_image");
                for (MediaItem model : adapter.getItems()) {
                    if (null != mSdcardPath
                            && model.getId().equals(mSdcardPath.getId())) {
                        model.setSdcardThumbnailPath(mSdcardPath.getSdcardThumbnailPath());
                        model.setLength(mSdcardPath.getLength());
                        model.setSdcardPath(mSdcardPath.getSdcardPath());
                        model.setId(mSdcardPath.getId());
                        model.setChecked(mSdcardPath.isChecked());
                        if (mSdcardPath.isChecked())
                            adapter.addSelected(model);
                        else
                            adapter.removeSelected(model);
                        break;
                    }
                }
                // If the preview asked for the original image, the send button is enabled and the
                // hidden checkbox is checked, which refreshes the labels through its listener.
                if (null != mSdcardPath && mSdcardPath.isOriginal()) {
                    int imgSize = adapter.getSelectedItems().size();
                    sendText.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(imgSize) + ")");
                    sendButton.setEnabled(true);
                    originCheckBox.setChecked(true);
                } else {
                    originCheckBox.setChecked(false);
                }
                adapter.notifyDataSetChanged();
                refreshSendState();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_sd_card_media_folder_preview);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a loader update that is still queued; one posted after this point is caught by the
        // isDestroyed check in the runnable.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setting a result, so the caller receives RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
