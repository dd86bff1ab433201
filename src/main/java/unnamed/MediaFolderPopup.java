/*
 * Shows a full-width popup grid of media folders read from the Android MediaStore and records
 * which folder the user taps. The constructor inflates the layout and starts a background thread
 * that runs loadGroups. loadGroups scans image rows into per-bucket groups, asks loadVideoGroup
 * for a single video group, and returns the ordered list. That list is then appended to groupItems
 * on the main thread and the adapter is notified. Tapping a cell sets selectedGroup, which
 * getSelectedGroup returns, and dismisses the popup.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 音视频文件呈现
 */

public class MediaFolderPopup extends PopupWindow {
    // 视频文件夹分组标识
    public static final String ALL_VIDEO_GROUP = "all_video_group";
    // 文件夹分组列表
    private List<GalleryGroupItem> groupItems = new ArrayList<GalleryGroupItem>();
    // 图片文件夹map集合，key：分组Id，value：分组对象
    private Map<String, GalleryGroupItem> groupsById = new HashMap<String, GalleryGroupItem>();
    // 文件夹分组下相应的文件数量
    private Map<String, Integer> groupPictureCounts = new HashMap<String, Integer>();
    private ContentResolver contentResolver = null;
    private Context context;
    private View contentView;
    private GridView gridView;
    private FolderAdapter adapter;
    private LinearLayout mediaLayout;
    /**
     * Until a cell is tapped, this holds the empty GalleryGroupItem made in the constructor, not
     * null.
     */
    private GalleryGroupItem selectedGroup;

    public GalleryGroupItem getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Builds the popup and loads every group on a thread of its own through the content resolver;
     * the groups show once loaded.
     */
    public MediaFolderPopup(Context context, boolean isLoadVideo) {
        this.context = context;
        // 设置背景
        this.setBackgroundDrawable(new BitmapDrawable());
        // A background drawable together with outside-touchable and focusable lets a PopupWindow
        // close on a touch outside it or on the back key.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(this.context)
                .inflate(R.layout.mx_sd_card_media_folder, null);
        this.setContentView(contentView);
        // Assigned before the loading thread starts, because loadGroups and loadVideoGroup query
        // through it.
        contentResolver = this.context.getContentResolver();
        // The MediaStore scans run on a new thread, and only the finished list is posted to the
        // main looper. groupItems and the adapter are therefore changed on the main thread.
        new Thread(() -> {
            final List<GalleryGroupItem> loaded = loadGroups(isLoadVideo);
            new Handler(Looper.getMainLooper()).post(() -> {
                // The adapter was built over groupItems itself, so appending to this list and
                // notifying is enough to show the groups.
                groupItems.addAll(loaded);
                adapter.notifyDataSetChanged();
            });
        }).start();
        selectedGroup = new GalleryGroupItem();
        gridView = (GridView) contentView.findViewById(R.id.media_gv);
        mediaLayout = (LinearLayout) contentView.findViewById(R.id.media_ll);
        // Tapping the outer layout dismisses the popup without changing selectedGroup.
        mediaLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        adapter = new FolderAdapter(this.context, groupItems);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 is the tapped position in groupItems. The selection is stored before
                // dismissing, and the adapter is given the same position.
                selectedGroup = groupItems.get(arg2);
                dismiss();
                adapter.setSelectedPosition(arg2);
            }
        });

    }

    /**
     * 加载文件夹分组
     *
     * @return 第一项为所有照片分组，其后为视频分组（如有）及各图片文件夹分组
     */
    private List<GalleryGroupItem> loadGroups(boolean isLoadVideo) {
        // 即为所有照片
        String[] columnNames = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        GalleryGroupItem allPicGroup = new GalleryGroupItem();
        allPicGroup.setMediaType(0);
        Cursor allPicsCursor = null;
        try {
            // Rows come newest _ID first. When isLoadVideo is false, the selection limits them to
            // image MIME types other than GIF.
            allPicsCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columnNames,
                    isLoadVideo ? "" : "mime_type like 'image/%' AND mime_type NOT like '%/gif'", null, MediaStore.Images.Media._ID + " DESC");
            // 获取所有照片
            allPicGroup.setGroupID(context.getResources().getString(R.string.mx_gallery_title));
            allPicGroup.setName(context.getResources().getString(R.string.mx_gallery_title));
            // A null or empty cursor leaves allPicGroup with only its id and name set, and no
            // folder groups are built.
            if (null != allPicsCursor && allPicsCursor.getCount() > 0) {
                // 获取最新一张照片路径
                if (allPicsCursor.moveToNext()) {
                    // The first row, the highest _ID, gives the all-pictures group its date and
                    // thumbnail path. moveToPrevious then puts the cursor back before that row, so
                    // the loop below still visits it.
                    allPicGroup.setLatestDateAdded(allPicsCursor.getInt(allPicsCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                    allPicGroup.setGroupThumbnailPath(allPicsCursor.getString(allPicsCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    allPicsCursor.moveToPrevious(); // cursor移到开头
                }
                while (allPicsCursor.moveToNext()) {
                    String path = allPicsCursor.getString(allPicsCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    long fileLength = file.length();
                    // 如果是0字节，不显示
                    if (fileLength == 0) {
                        continue;
                    } else {
                        String groupId = allPicsCursor.getString(allPicsCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                        // The first kept row of a bucket, the newest by _ID, creates the group and
                        // supplies its name, date and thumbnail. Later rows only add one to its
                        // count, so three kept rows in one bucket give a count of 3.
                        if (groupsById.containsKey(groupId)) {
                            int pictureCount = groupPictureCounts.get(groupId);
                            groupPictureCounts.put(groupId, pictureCount + 1);
                        } else {
                            GalleryGroupItem group = new GalleryGroupItem();
                            group.setMediaType(2);
                            group.setGroupID(groupId);
                            group.setName(allPicsCursor.getString(allPicsCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                            group.setLatestDateAdded(allPicsCursor.getInt(allPicsCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                            group.setGroupThumbnailPath(allPicsCursor.getString(allPicsCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                            groupsById.put(groupId, group);
                            groupPictureCounts.put(groupId, 1);
                        }
                    }
                }
            }
        } finally {
            // The cursor is closed even if reading it throws.
            if (null != allPicsCursor)
                allPicsCursor.close();
        }
        GalleryGroupItem videoGroup = loadVideoGroup();
        List<GalleryGroupItem> mediaGroups = new ArrayList<GalleryGroupItem>();
        mediaGroups.add(allPicGroup);
        // Every folder group goes into the result except those whose name is null, empty or starts
        // with "drawable-". Each kept group takes its count from groupPictureCounts.
        for (Map.Entry<String, GalleryGroupItem> entry : groupsById.entrySet()) {
            GalleryGroupItem group = entry.getValue();
            if (null == group.getName() || "".equals(group.getName()) || group.getName().startsWith("drawable-"))
                continue;
            group.setGroupPictureCount(groupPictureCounts.get(group.getGroupID()));
            mediaGroups.add(group);
        }
        // 按日期最新排序
        Collections.sort(mediaGroups, new Comparator<GalleryGroupItem>() {
            @Override
            public int compare(GalleryGroupItem lhs, GalleryGroupItem rhs) {
                // Orders by latestDateAdded, newest first. With dates 200 and 100,
                // compare(100-group, 200-group) returns 100, so the 200 group comes first.
                // allPicGroup takes part in this sort with the date of its first row.
                return rhs.getLatestDateAdded() - lhs.getLatestDateAdded();
            }
        });
        if (null != videoGroup) {
            // The video group, when present, is inserted at index 1 after sorting, so its own date
            // plays no part in where it lands.
            mediaGroups.add(1, videoGroup);
        }
        int count = 0;
        // Adds up the counts of folder groups (media type 2) from index 1 on; allPicGroup (type 0)
        // and the video group (type 1) are not added. Groups dropped by the name filter never
        // reach the list. Example: kept folders of 5 and 3 pictures give allPicGroup a count of 8.
        for (int i = 1; i < mediaGroups.size(); i++) {
            GalleryGroupItem group = mediaGroups.get(i);
            if (group.getMediaType() == 2) {
                count += group.getGroupPictureCount();
            }
        }
        allPicGroup.setGroupPictureCount(count);
        return mediaGroups;
    }

    /**
     * 加载视频文件分组
     *
     * @return 所有视频分组，没有视频时为null
     */
    private GalleryGroupItem loadVideoGroup() {
        String[] columnNames = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA};
        GalleryGroupItem videoGroup = null;
        int videoCount = 0;
        Cursor allVideosCursor = null;
        try {
            // Reads all video rows, newest _ID first, with no selection.
            allVideosCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columnNames,
                    null, null, MediaStore.Video.Media._ID + " DESC");
            if (null != allVideosCursor && allVideosCursor.getCount() > 0) {
                while (allVideosCursor.moveToNext()) {
                    String path = allVideosCursor
                            .getString(allVideosCursor
                                    .getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(path);
                    long fileLength = file.length();
                    // 如果还不存在于文件夹分组而且文件大小大于0，加入到文件夹分组
                    if (fileLength == 0) {
                        continue;
                    } else {
                        // The first kept row, the newest by _ID, builds the single video group
                        // with the fixed id ALL_VIDEO_GROUP and gives it that row's date and path
                        // as thumbnail. Each kept row adds one to videoCount.
                        if (null == videoGroup) {
                            videoGroup = new GalleryGroupItem();
                            videoGroup.setMediaType(1);
                            videoGroup.setGroupID(ALL_VIDEO_GROUP);
                            videoGroup
                                    .setName(context
                                            .getString(R.string.mx_video_title));
                            videoGroup
                                    .setLatestDateAdded(allVideosCursor
                                            .getInt(allVideosCursor
                                                    .getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
                            videoGroup.setGroupThumbnailPath(path);
                        }
                        videoCount += 1;
                    }
                }
            }
        } finally {
            if (null != allVideosCursor) {
                allVideosCursor.close();
            }
        }
        // The count is set only after the scan ends, and only when a group was made.
        if (null != videoGroup) {
            videoGroup.setGroupPictureCount(videoCount);
        }
        return videoGroup;
    }
}
