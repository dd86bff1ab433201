/*
 * Lists the device's image folders (MediaStore buckets) in a grid, headed by one entry that covers
 * every image. onCreate reads the selection limits and flags from the launching intent, then init
 * binds the grid to the shared groups list and starts a LoadGroupsThread that queries MediaStore
 * and replaces the list's contents on the UI thread. Tapping a folder opens GalleryActivity for
 * that folder with the same extras, using request code 3. onActivityResult passes a successful
 * result back to the caller and finishes, so this screen closes together with the picker.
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

import com.welbefen.kit.R;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FolderAdapter;

public class GalleryGroupActivity extends BaseActivity {

    /**
     * Accepted by onActivityResult alongside request code 3; a RESULT_OK for either one is passed
     * back to the caller.
     */
    public static final int REQUEST_CODE_SELECT = 21;

    private GridView gridView;

    /**
     * Null until init runs, and set back to null in onDestroy; the loader checks for null to drop
     * its results once the activity is gone.
     */
    private Handler handler = null;

    private LoadGroupsThread loadThread;

    /**
     * The same instance is given to FolderAdapter, so it is changed in place (clear/addAll) and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<GalleryGroupItem> groups = new ArrayList<>();

    /**
     * Filled by queryGroups on the loader thread, keyed by bucket id, with one item per bucket
     * from the first non-empty image seen.
     */
    private Map<String, GalleryGroupItem> groupsById = new HashMap<>();

    /**
     * Counts the non-empty images per bucket id; a bucket's key is added here in the same branch
     * that adds it to groupsById.
     */
    private Map<String, Integer> groupCounts = new HashMap<>();

    private ContentResolver contentResolver = null;

    private FolderAdapter adapter;

    /**
     * This and the next two values come from the launching intent and are only forwarded to
     * GalleryActivity.
     */
    private int attachmentsSize;

    private boolean maxSizeEnabled;

    private int imageMaxSize;

    public static final String EXTRA_IS_MULTI_SELECT = "is_multi_select";

    public static final String EXTRA_NO_IMAGE_EDIT = "MX_NO_IMAGEEDIT";

    public static final String EXTRA_COMPANY_MODE = "INTENT_KEY_COMPANY_MODE";

    private boolean noImageEdit = false;

    private boolean companyMode = false;

    private void checkGroupsEmpty() {

        if (this.groups.isEmpty()) {
        }
    }

    /**
     * Runs on the loader thread. One query returns every external image, newest first; each
     * non-empty file is grouped by bucket id, and the first row of a bucket, being its newest,
     * supplies the name, date and thumbnail. The all-images entry plus the named buckets are
     * returned sorted by latest date, newest first.
     */
    private List<GalleryGroupItem> queryGroups() {
        Cursor cursor = null;
        String groupBy = MediaStore.Images.Media.BUCKET_ID;
        String[] projection = { MediaStore.Images.ImageColumns.DATE_ADDED, groupBy, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA };
        String selection = "";
        GalleryGroupItem recentGroupItem = new GalleryGroupItem();
        try {
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

            // The title string serves as both id and name of the all-images entry, and that id is
            // what gets sent as SELECTED_GALLERY_ID when it is tapped.
            recentGroupItem.setGroupID(this.getResources().getString(R.string.mx_gallery_title));
            recentGroupItem.setName(this.getResources().getString(R.string.mx_gallery_title));
            // This is the raw row count, so zero-length files count here but not in any bucket: 10
            // rows with 2 empty files show 10 here and 8 across the buckets.
            recentGroupItem.setGroupPictureCount(cursor.getCount());

            if (cursor.getCount() > 0) {
                // The newest image represents the "all images" group
                if (cursor.moveToNext()) {
                    recentGroupItem.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
                    recentGroupItem.setGroupThumbnailPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                    // Steps back before the first row so the while loop below also counts that row
                    // into its bucket.
                    cursor.moveToPrevious();
                }
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(groupBy));
                    File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                    // File.length() returns 0 for a missing file as well as an empty one, so both
                    // are left out of every bucket.
                    if (file.length() == 0) {
                        continue;
                    }
                    if (groupsById.containsKey(id)) {
                        // The unboxing gets a value here because the id was put into groupCounts
                        // in the same branch that put it into groupsById.
                        int count = this.groupCounts.get(id);
                        this.groupCounts.put(id, count + 1);
                    } else {
                        GalleryGroupItem photoGalleryGroup = new GalleryGroupItem();
                        photoGalleryGroup.setGroupID(id);
                        photoGalleryGroup.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                        photoGalleryGroup.setLatestDateAdded(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED)));
                        String lastpic_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        photoGalleryGroup.setGroupThumbnailPath(lastpic_id);
                        groupsById.put(id, photoGalleryGroup);
                        groupCounts.put(id, 1);
                    }
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        List list = new ArrayList();
        // Added first, and Collections.sort is stable, so when a bucket's latest date ties with it
        // (the bucket holding the newest image), this entry stays in front.
        list.add(recentGroupItem);
        for (Map.Entry<String, GalleryGroupItem> entry : groupsById.entrySet()) {
            GalleryGroupItem imageGroupItem = entry.getValue();
            // Buckets with a missing or empty name or a "drawable-" prefix are not listed, though they
            // remain in groupsById.
            if (imageGroupItem.getName() == null || "".equals(imageGroupItem.getName()) || imageGroupItem.getName().startsWith("drawable-"))
                continue;
            // Counts are copied in only now, after all rows have been counted.
            imageGroupItem.setGroupPictureCount(this.groupCounts.get(imageGroupItem.getGroupID()));
            list.add(imageGroupItem);
        }
        Collections.sort(list, new Comparator<GalleryGroupItem>() {

            public int compare(GalleryGroupItem lhs, GalleryGroupItem rhs) {
                // Larger DATE_ADDED sorts first; equal dates keep their insertion order.
                return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
            }
        });
        return list;
    }

    /**
     * Must run after setContentView, since it looks up the grid by id.
     */
    private void init() {
        contentResolver = getContentResolver();
        gridView = (GridView) findViewById(R.id.media_gv);
        adapter = new FolderAdapter(this, groups);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes groups directly; it matches the grid because the adapter
                // shows this same list.
                GalleryGroupItem item = groups.get(position);
                Intent intent = new Intent(GalleryGroupActivity.this, GalleryActivity.class);
                intent.putExtra("SELECTED_GALLERY_ID", item.getGroupID());
                // Multi-select is forwarded as received, defaulting to true when the caller did
                // not set it.
                intent.putExtra(EXTRA_IS_MULTI_SELECT,getIntent().getBooleanExtra(EXTRA_IS_MULTI_SELECT, true));
                intent.putExtra("INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", attachmentsSize);
                intent.putExtra("IS_MAX_SIZE_ENABLE", maxSizeEnabled);
                intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", imageMaxSize);
                intent.putExtra(EXTRA_NO_IMAGE_EDIT, noImageEdit);
                intent.putExtra(EXTRA_COMPANY_MODE, companyMode);
                // Request code 3 is matched in onActivityResult.
                startActivityForResult(intent, 3);
            }
        });

        // Handler() binds to the looper of the calling thread, the UI thread here, and it must
        // exist before the thread starts, because run() reads it.
        handler = new Handler();
        loadThread = new LoadGroupsThread(this);
        loadThread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result code of 99 returns at once and leaves this screen open.
        if (resultCode == 99) {
            return;
        }
        // A cancel from the child finishes this screen whatever the request code was.
        if (resultCode == GalleryActivity.RESULT_CANCELED) {
            this.finish();
        } else if ((resultCode == GalleryActivity.RESULT_OK) && (requestCode == 3)) {
            // The child's data intent is passed to the caller unchanged.
            setResult(RESULT_OK, intent);
            this.finish();

        }else if ((resultCode == GalleryActivity.RESULT_OK) && (requestCode == REQUEST_CODE_SELECT)) {
            setResult(RESULT_OK, intent);
            this.finish();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mx_sd_card_media_folder);
        // Defaults when the caller sets nothing: 0 current attachments, the limit enabled, and a
        // limit of 9.
        attachmentsSize = getIntent().getIntExtra(
                "INTENT_KEY_CURRENT_ATTACHMENTS_SIZE", 0);
        maxSizeEnabled = getIntent().getBooleanExtra("IS_MAX_SIZE_ENABLE", true);
        imageMaxSize = getIntent().getIntExtra("INTENT_KEY_IMAGE_MAX_SIZE", 9);
        noImageEdit = getIntent().getBooleanExtra(EXTRA_NO_IMAGE_EDIT, false);
        companyMode = getIntent().getBooleanExtra(EXTRA_COMPANY_MODE, false);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.adapter != null) {
            // Lets the adapter release its bitmaps before the activity goes.
            this.adapter.recycleBitmaps();
        }

        if (handler != null) {
            // Clearing the handler tells a running loader, and any update it already posted, to
            // drop its result.
            this.handler = null;
        }
    }

    /**
     * Holds the activity only weakly. The query runs on this thread and the adapter update is posted
     * to the activity's handler, which was created on the UI thread, so notifyDataSetChanged runs there.
     */
    static class LoadGroupsThread extends Thread {

        /**
         * A weak reference, so a thread still querying does not keep a destroyed activity in
         * memory.
         */
        private WeakReference<GalleryGroupActivity> activityRef;

        public LoadGroupsThread(GalleryGroupActivity activity) {
            activityRef = new WeakReference<GalleryGroupActivity>(activity);
        }

        public void run() {
            GalleryGroupActivity loading = activityRef.get();
            // The MediaStore query and the file-length checks run here, off the UI thread.
            final List<GalleryGroupItem> result = loading.queryGroups();
            Handler handler = loading.handler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    GalleryGroupActivity activity = activityRef.get();
                    // Checked again when the post runs, because the activity may be destroyed
                    // between posting and running.
                    if (activity == null || activity.handler == null) {
                        return;
                    }
                    // Replaced in place so the adapter, which holds this list, sees the new
                    // folders when notified.
                    activity.groups.clear();
                    activity.groups.addAll(result);
                    activity.adapter.notifyDataSetChanged();
                    activity.checkGroupsEmpty();
                }
            });
        }
    }
}
