/*
 * Lets the user pick videos from the device media store and returns their file paths to the caller
 * as an activity result. onCreate reads options from the intent, and init wires the views and
 * starts LoadVideosThread, which runs queryVideos off the main thread and posts the list to the
 * grid adapter. folderName is the shared state: it holds either the all-videos title string or a
 * media-store bucket ID chosen in the folder popup. queryVideos filters by it, and both the loader
 * thread and the popup-dismiss handler compare against it. In multi-select mode a grid tap toggles
 * selection and Send returns arrays of paths; in single mode a tap returns one path at once.
 */
package com.welbefen.kit.internal.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.health.BaseActivity;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.welbefen.kit.internal.common.bean.VideoItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeButton;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.VideoFolderPopup;
import unnamed.VideoGridAdapter;

public class VideoActivity extends BaseActivity {

    /**
     * Result extra holding a String[] of selected video paths, index-aligned with the array under
     * THUMBNAIL_PATH_KEY.
     */
    public static final String ALL_PATH_KEY = "all_path";

    /**
     * The next three keys are input extras read by handleIntentData; when absent they default to
     * 0, 9 and true respectively.
     */
    public static final String CURRENT_ATTACHMENTS_SIZE_KEY = "INTENT_KEY_CURRENT_ATTACHMENTS_SIZE";

    public static final String IMAGE_MAX_SIZE_KEY = "INTENT_KEY_IMAGE_MAX_SIZE";

    public static final String MAX_SIZE_ENABLE_KEY = "IS_MAX_SIZE_ENABLE";

    public static final String THUMBNAIL_PATH_KEY = "THUMBNAIL_PATH";

    private GridView mediaGrid = null;
    private Handler handler = null;
    private LoadVideosThread loaderThread;
    private VideoGridAdapter mediaAdapter = null;
    private TextView titleView = null;
    private LinearLayout middleTitleLayout = null;
    private VideoFolderPopup folderPopup = null;
    private MXThemeButton sendButton = null;
    private TextView sendTextView = null;
    /**
     * Either the localized all-videos title, meaning no bucket filter, or the bucket ID of the
     * folder picked in the popup; queryVideos tells the two apart by string equality with that
     * title.
     */
    private String folderName = null;
    private ContentResolver resolver = null;
    /**
     * Chosen from the is_multi_select extra; it decides which grid listener init installs and
     * whether the Send button is shown.
     */
    private boolean multiSelect = true;

    private boolean maxSizeEnabled = true;

    private int attachmentsSize;

    private int imageMaxSize;

    private List<VideoItem> videoItems = new ArrayList<VideoItem>();

    /**
     * In multi-select mode this is the only way to return a selection: with nothing selected it
     * just shows a toast and the screen stays open.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<VideoItem> videos = mediaAdapter.getSelectedVideos();
            if (videos.size() == 0) {
                WBSysUtils.toast(VideoActivity.this, VideoActivity.this.getString(R.string.mx_toast_select_video_you_want_send), 0);
            } else {
                String[] allPath;
                String[] allThumbnailPath;
                allPath = new String[videos.size()];
                allThumbnailPath = new String[videos.size()];
                // Builds two parallel arrays from the adapter's selection order; for example, two
                // selected videos give path and thumbnail arrays of length 2, where index 1 in
                // both refers to the second video.
                for (int i = 0, size = allPath.length; i < size; i++) {
                    allPath[i] = videos.get(i).getSdcardPath();
                    allThumbnailPath[i] = videos.get(i).getSdcardThumbnailPath();
                    // If a video has no thumbnail path, its own file path is sent instead, so the
                    // thumbnail array never carries null entries.
                    if (allThumbnailPath[i] == null) {
                        allThumbnailPath[i] = allPath[i];
                    }
                }
                Intent intent = new Intent();
                intent.putExtra(ALL_PATH_KEY, allPath);
                intent.putExtra(THUMBNAIL_PATH_KEY, allThumbnailPath);
                // Returns RESULT_OK with both arrays; VideoGroupActivity forwards this intent
                // unchanged when it launched this screen.
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };
    /**
     * Installed only in multi-select mode. It toggles the tapped cell in the adapter and then
     * re-derives the Send label and enabled state from the new selection count.
     */
    AdapterView.OnItemClickListener folderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mediaAdapter.toggleSelection(view, position);
            int selectSize = mediaAdapter.getSelectedVideos().size();
            if (selectSize > 0) {
                // Appends the count in parentheses; for example, three selected videos show the
                // send string followed by "(3)".
                sendTextView.setText(getResources().getString(R.string.mx_send) + "(" + String.valueOf(selectSize) + ")");
                sendButton.setEnabled(true);
            } else {
                sendTextView.setText(getResources().getString(R.string.mx_send));
                // Disabled again when the last selection is removed, so Send can never fire with
                // an empty list from this path.
                sendButton.setEnabled(false);
            }
        }
    };
    /**
     * Installed only in single-select mode, where the Send button is hidden. It returns the tapped
     * video's path under single_path and closes at once.
     */
    AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VideoItem item = mediaAdapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("single_path", item.getSdcardPath());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Starts this screen for a result; no extras are set, so every option takes its
     * handleIntentData default.
     */
    public static void start2(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads id, path and byte size for each video, newest _ID first. It returns an empty list when
     * nothing matches, the cursor is null or the query throws.
     */
    private ArrayList<VideoItem> queryVideos() {
        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
        String[] folder = {folderName};
        Cursor cursor = null;
        try {
            String[] queryColumn = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.SIZE};
            // Equality with the title string means no folder was chosen: the query uses an empty
            // selection, so every external video is listed. Otherwise folderName is bound as the
            // BUCKET_ID argument.
            if (folder[0].equals(this.getResources().getString(R.string.mx_video_title))) {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, queryColumn, "", null, MediaStore.Video.Media._ID + " DESC");
            } else {
                cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, queryColumn, MediaStore.Video.Media.BUCKET_ID + " = ?", folder, MediaStore.Video.Media._ID + " DESC");
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    VideoItem item = new VideoItem();
                    item.setId(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                    item.setSdcardPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    item.setLength(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    // The thumbnail path is set to the video file itself, the same DATA column
                    // used for the path.
                    item.setSdcardThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    // Rows whose media-store size is 0 are dropped, so the grid does not show
                    // zero-byte entries.
                    if (item.getLength() != 0)
                        videos.add(item);
                }
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    private void handleIntentData() {
        // Starts on the all-videos sentinel, so the first load shows every video.
        folderName = this.getResources().getString(R.string.mx_video_title);
        multiSelect = getIntent().getBooleanExtra("is_multi_select", true);
        maxSizeEnabled = getIntent().getBooleanExtra(MAX_SIZE_ENABLE_KEY, true);
        attachmentsSize = getIntent().getIntExtra(CURRENT_ATTACHMENTS_SIZE_KEY, 0);
        imageMaxSize = getIntent().getIntExtra(IMAGE_MAX_SIZE_KEY, 9);
    }

    private void init() {
        resolver = this.getContentResolver();
        handler = new Handler();
        this.mediaGrid = (GridView) this.findViewById(R.id.media_in_folder_gv);
        this.mediaAdapter = new VideoGridAdapter(this);
        // Hands the limit settings from the intent to the adapter; the adapter is also told how
        // many attachments already exist.
        this.mediaAdapter.setLimitSelection(maxSizeEnabled);
        this.mediaAdapter.setMaxCount(imageMaxSize);
        this.mediaAdapter.setExistingCount(attachmentsSize);

        CheckBox originSendCheckBox = (CheckBox) findViewById(R.id.orign_send);
        originSendCheckBox.setVisibility(View.GONE);

        ImageButton titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        titleLeftButton.setVisibility(View.VISIBLE);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.title_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.mx_video_title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);
        // The popup lists folders; closing it is what triggers a folder switch, in the dismiss
        // listener below.
        folderPopup = new VideoFolderPopup(this);
        folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                             @Override
                                             public void onDismiss() {
                                                 titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_down, 0);
                                                 VideoGroupItem group = folderPopup.getSelectedGroup();
                                                 // Nothing is reloaded when the popup closes on the
                                                 // folder already shown, or on a group without an ID.
                                                 if (folderName.equals(group.getGroupID()) || group.getGroupID() == null) {
                                                     return;
                                                 }
                                                 // Scrolls to the top before the contents change,
                                                 // then updates folderName first so that a
                                                 // loader-thread result still pending for the old
                                                 // folder is discarded.
                                                 mediaGrid.smoothScrollToPosition(0);
                                                 folderName = group.getGroupID();
                                                 titleView.setText(group.getName());
                                                 // This reload runs queryVideos synchronously on the
                                                 // main thread, unlike the first load, which uses
                                                 // LoadVideosThread.
                                                 videoItems = queryVideos();
                                                 mediaAdapter.setVideos(videoItems);
                                             }
                                         }
        );

        middleTitleLayout = (LinearLayout) findViewById(R.id.middle_title);
        final View systemTitle = findViewById(R.id.system_title);
        middleTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening is guarded so that a tap while the popup is already showing does
                // nothing; the arrow flips up here and back down in onDismiss.
                if (!folderPopup.isShowing()) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mx_btn_arrow_up, 0);
                    WindowUtils.showAsDropDown(folderPopup, systemTitle, 0, 0, Gravity.TOP | Gravity.START);
                }
            }
        });

        sendButton = (MXThemeButton) findViewById(R.id.media_send);
        // Starts disabled; only the multi-select tap handler enables it, once at least one video
        // is selected.
        sendButton.setEnabled(false);
        sendTextView = (TextView) findViewById(R.id.media_ok);
        sendButton.setOnClickListener(sendClickListener);
        if (multiSelect) {
            mediaGrid.setOnItemClickListener(folderItemClickListener);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            mediaGrid.setOnItemClickListener(videoItemClickListener);
            sendButton.setVisibility(View.GONE);
        }
        // Selection checkboxes in the cells follow the same mode flag as the listener choice
        // above.
        mediaAdapter.setCheckable(multiSelect);
        mediaGrid.setAdapter(mediaAdapter);

        // Started last, after handler, adapter and folderName are all set, because the thread
        // reads each of them through the activity.
        loaderThread = new LoadVideosThread(this);
        loaderThread.start();
    }

    /**
     * The query runs on this thread. The adapter update is posted to the handler, which init()
     * created on the main thread, and skipped when the screen is gone or another folder was
     * picked meanwhile.
     */
    static class LoadVideosThread extends Thread {

        private WeakReference<VideoActivity> activityRef;

        public LoadVideosThread(VideoActivity activity) {
            this.activityRef = new WeakReference<VideoActivity>(activity);
        }

        @Override
        public void run() {
            Looper.prepare();
            // Captured before the query runs, so the posted check compares against the folder this
            // result was actually loaded for.
            final String folder = activityRef.get().folderName;
            final ArrayList<VideoItem> videos = activityRef.get().queryVideos();
            activityRef.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activityRef.get() == null || activityRef.get().isDestroyed()
                            || !folder.equals(activityRef.get().folderName)) {
                        return;
                    }
                    activityRef.get().mediaAdapter.setVideos(videos);
                }
            });
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_sd_card_media_folder_preview);
        handleIntentData();
        if (folderName == null || "".equals(folderName)) {
            finish();
        }
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaAdapter != null) {
            // Lets the adapter release its thumbnails when the screen goes away.
            mediaAdapter.clearThumbnails();
        }
        if (handler != null) {
            // Drops any adapter update the loader thread posted that has not yet run.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and is then still passed to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
