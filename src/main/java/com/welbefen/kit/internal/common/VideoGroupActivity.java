/*
 * Lists the device's video folders, grouped by media-store bucket, as a grid that shows each
 * bucket's count and newest video. LoadGroupsThread runs queryGroups off the main thread and posts
 * the sorted list back; the list is refilled in place inside the groups field the adapter already
 * holds. Tapping a folder opens VideoActivity for a result, passing on the selection options this
 * screen received. onActivityResult then either passes that result up to its own caller or closes,
 * depending on the code.
 */
package com.welbefen.kit.internal.common;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.health.BaseActivity;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import unnamed.VideoFolderAdapter;

public class VideoGroupActivity extends BaseActivity {
    /**
     * Second request code that onActivityResult accepts for forwarding, alongside the 5 used when
     * launching VideoActivity.
     */
    public static final int REQUEST_CODE = 21;
    private GridView mediaGrid = null;
    private Handler handler = null;
    private LoadGroupsThread loaderThread;
    private VideoFolderAdapter folderAdapter = null;
    private List<VideoGroupItem> groups = new ArrayList<VideoGroupItem>();
    /**
     * Keyed by bucket ID. It keeps the first row queryGroups meets for each bucket, which is the
     * newest one because rows arrive sorted by date added, newest first.
     */
    private Map<String, VideoGroupItem> groupMap = new HashMap<String, VideoGroupItem>();
    /**
     * Number of non-empty videos counted per bucket ID, kept beside groupMap and copied into each
     * group after filtering.
     */
    private Map<String, Integer> groupCounts = new HashMap<String, Integer>();
    private ContentResolver resolver = null;
    private boolean multiSelect;
    private boolean maxSizeEnabled;
    private int attachmentsSize;
    private int imageMaxSize;

    /**
     * Makes one pass over all external videos, newest first, and groups them by bucket. It then
     * drops unnamed buckets and sorts the rest by newest video.
     */
    private List<VideoGroupItem> queryGroups() {
        String[] queryColumn = new String[]{MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, queryColumn, "", null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    // The size check uses the file on disk, not the media-store SIZE column;
                    // File.length() also gives 0 for a missing file, so those rows are skipped
                    // too.
                    File f = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    if (f.length() == 0) {
                        continue;
                    }
                    // A repeat bucket only has its count raised. For example, three non-empty
                    // videos in one bucket leave one group with a count of 3.
                    if (groupMap.containsKey(bucketId)) {
                        int count = groupCounts.get(bucketId);
                        groupCounts.put(bucketId, count + 1);
                    } else {
                        // The first row seen for a bucket is its newest video, so its date becomes
                        // the group's latest date and its path the group thumbnail.
                        VideoGroupItem group = new VideoGroupItem();
                        group.setID(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                        group.setGroupID(bucketId);
                        group.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)));
                        group.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                        group.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                        groupMap.put(bucketId, group);
                        groupCounts.put(bucketId, 1);
                    }
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<VideoGroupItem> tmpgroups = new ArrayList<VideoGroupItem>();
        Iterator<Entry<String, VideoGroupItem>> it = groupMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, VideoGroupItem> entry = it.next();
            VideoGroupItem group = entry.getValue();
            // Buckets with no name, an empty name or a name starting with "drawable-" are dropped
            // after counting.
            boolean notItem = group.getName() == null || group.getName().equals("");
            notItem = notItem || group.getName().startsWith("drawable-");
            if (notItem)
                continue;
            // The count is copied only for groups that survive the name filter.
            group.setGroupPictureCount(groupCounts.get(group.getGroupID()));
            tmpgroups.add(group);
        }

        // Sorts by latest date added, descending: for dates 100 and 200, compare returns 200 - 100
        // = 100 when the 100 group is lhs, so the 200 group is placed first.
        Collections.sort(tmpgroups, new Comparator<VideoGroupItem>() {
            @Override
            public int compare(VideoGroupItem lhs, VideoGroupItem rhs) {
                return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
            }
        });

        return tmpgroups;
    }

    private void initViews() {
        // Uses the same keys and defaults as VideoActivity's handleIntentData, so unset options
        // mean the same thing on both screens.
        attachmentsSize = getIntent().getIntExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 0);
        maxSizeEnabled = getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", true);
        imageMaxSize = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE", 9);
        multiSelect = getIntent().getBooleanExtra("is_multi_select", true);

        resolver = this.getContentResolver();

        ImageButton titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
        TextView titleNameTextView = (TextView) findViewById(R.id.title_name);
        MXThemeTitleBarButton title_right_cancel_button = (MXThemeTitleBarButton) findViewById(R.id.title_right_cancel_button);
        // This screen offers a right-side cancel button instead of the back arrow.
        titleLeftButton.setVisibility(View.GONE);
        titleNameTextView.setVisibility(View.VISIBLE);
        title_right_cancel_button.setVisibility(View.VISIBLE);

        title_right_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleNameTextView.setText(R.string.mx_video_title);

        this.mediaGrid = (GridView) this.findViewById(R.id.media_gv);
        folderAdapter = new VideoFolderAdapter(this, groups);
        mediaGrid.setAdapter(folderAdapter);
        mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes groups directly; the adapter was built on this same list, so grid
                // positions match list positions.
                VideoGroupItem group = groups.get(position);
                Intent intent = new Intent(VideoGroupActivity.this, VideoActivity.class);
                intent.putExtra("select_video_item_id", group.getGroupID());
                intent.putExtra("is_multi_select", multiSelect);
                intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentsSize);
                intent.putExtra("IS_MAX_SIZE_ENABLE", maxSizeEnabled);
                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", imageMaxSize);
                // Request code 5 is the one onActivityResult forwards as this screen's own result.
                startActivityForResult(intent, 5);
            }
        });

        handler = new Handler();
        loaderThread = new LoadGroupsThread(this);
        loaderThread.start();
    }

    /**
     * Holds the activity only weakly, so the running thread alone does not keep the closed screen
     * reachable.
     */
    static class LoadGroupsThread extends Thread {

        private WeakReference<VideoGroupActivity> activityRef;

        public LoadGroupsThread(VideoGroupActivity activity) {
            this.activityRef = new WeakReference<VideoGroupActivity>(activity);
        }

        @Override
        public void run() {
            Looper.prepare();
            // The query runs on this thread; the list is cleared and refilled on the main thread via
            // handler, in place so the adapter's reference stays valid, unless the screen is gone.
            final List<VideoGroupItem> loaded = activityRef.get().queryGroups();
            activityRef.get().handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the update when the activity has been collected or destroyed.
                    if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                        return;
                    }
                    activityRef.get().groups.clear();
                    activityRef.get().groups.addAll(loaded);
                    activityRef.get().folderAdapter.notifyDataSetChanged();
                }
            });
            Looper.myLooper().quit();
            Looper.loop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 99 leaves this screen open, so the user can pick another folder.
        if (resultCode == 99) {
            return;
        }
        // A cancelled child also closes this screen, so backing out of the video grid ends the
        // whole picker.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }
        // A successful pick passes the child's intent, with its path extras, up to this screen's
        // caller unchanged.
        if (resultCode == RESULT_OK && requestCode == 5) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // Forwards in the same way for request code 21; any other combination of codes is ignored
        // and the screen stays open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_sd_card_media_folder);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the folder thumbnails held by the adapter.
        if (folderAdapter != null) {
            folderAdapter.clearThumbnails();
        }
        if (handler != null) {
            // Only clears the field; the posted refill guards itself with its own isDestroyed
            // check.
            handler = null;
        }
    }
}
