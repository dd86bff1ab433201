/*
 * A full-width popup grid of video folders built from the MediaStore. The constructor queries and
 * groups the videos at once, so the list reflects the store at construction time, and hands the
 * result to a VideoFolderAdapter. Tapping the outer layout dismisses the popup; picking a cell
 * records that group, dismisses the popup and marks the cell as selected. Callers read the pick
 * through getSelectedGroup, which returns an empty VideoGroupItem until a cell is chosen.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class VideoFolderPopup extends PopupWindow {

    private LinearLayout folderLayout;
    private View contentView;
    private Context context;
    private List<VideoGroupItem> groups = new ArrayList<VideoGroupItem>();
    /**
     * Both maps are keyed by bucket id: groupTable holds each bucket's group and count_map holds
     * its number of non-empty files. They are fields that are never cleared, and loadVideoGroups
     * is called once, from the constructor.
     */
    private Map<String, VideoGroupItem> groupTable = new HashMap<String, VideoGroupItem>();
    private Map<String, Integer> count_map = new HashMap<String, Integer>();
    private GridView gridView;
    private VideoFolderAdapter adapter;
    private VideoGroupItem selectedGroup;

    private ContentResolver resolver = null;

    public VideoFolderPopup(Context context) {
        super();
        this.context = context;
        // A background, together with the outside-touchable and focusable settings, lets a tap
        // outside the popup or the back key dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(context).inflate(R.layout.mx_sd_card_media_folder, null);
        setContentView(contentView);
        resolver = context.getContentResolver();
        groups = loadVideoGroups();
        selectedGroup = new VideoGroupItem();
        gridView = (GridView) contentView.findViewById(R.id.media_gv);
        adapter = new VideoFolderAdapter(context, groups);
        gridView.setAdapter(adapter);
        folderLayout = (LinearLayout) contentView.findViewById(R.id.media_ll);
        folderLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group is stored before dismiss so that code reacting to the dismissal can
                // already read it through getSelectedGroup.
                selectedGroup = groups.get(position);
                dismiss();
                adapter.setSelectedPosition(position);
            }
        });
    }

    /**
     * Builds an all-videos group plus one group per bucket, newest first. Example: rows A (bucket
     * X, added 300), B (Y, 200) and C (X, 100) give all-videos with count 3 and A's thumbnail, X
     * with count 2 and A's thumbnail, and Y with count 1; sorting then yields all-videos, X, Y.
     */
    private List<VideoGroupItem> loadVideoGroups() {
        String[] VIDEO_PROJECTION = new String[]{MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.BUCKET_ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DATA, BaseColumns._ID};

        VideoGroupItem videoGroupItem = null;
        // Rows come newest first, so the first row met for each bucket is that bucket's latest
        // video.
        Cursor imagecursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION, "", null, MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
        videoGroupItem = new VideoGroupItem();
        videoGroupItem.setGroupID(context.getResources().getString(R.string.mx_video_title));
        videoGroupItem.setName(context.getResources().getString(R.string.mx_video_title));
        // The all-videos count is the raw row count, which includes files the loop below skips for
        // zero length.
        videoGroupItem.setGroupPictureCount(imagecursor.getCount());
        if(imagecursor.getCount()>0){
            // Reads the newest row for the all-videos thumbnail and date, then steps back before
            // the first row so the loop below still visits it.
            if(imagecursor.moveToNext()){
                videoGroupItem.setID(imagecursor.getInt(imagecursor.getColumnIndex(BaseColumns._ID)));
                videoGroupItem.setLatestDateAdded(imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED)));
                videoGroupItem.setGroupThumbnailPath(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                imagecursor.moveToPrevious();
            }
            while (imagecursor.moveToNext()) {
                String keyBUCKET_ID=imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
                File videoFile = new File(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                // A zero length, which File.length also reports for a missing file, drops the row
                // from the per-bucket groups.
                if(videoFile.length()==0){
                    continue;
                }
                if (groupTable.containsKey(keyBUCKET_ID)) {
                    int count = count_map.get(keyBUCKET_ID);
                    count_map.put(keyBUCKET_ID, count + 1);
                } else {
                    VideoGroupItem bucketGroupItem = new VideoGroupItem();
                    bucketGroupItem.setID(imagecursor.getInt(imagecursor.getColumnIndex(BaseColumns._ID)));
                    bucketGroupItem.setGroupID(keyBUCKET_ID);
                    bucketGroupItem.setName(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME)));
                    bucketGroupItem.setLatestDateAdded(imagecursor.getInt(imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED)));
                    bucketGroupItem.setGroupThumbnailPath(imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA)));
                    groupTable.put(keyBUCKET_ID, bucketGroupItem);
                    count_map.put(keyBUCKET_ID, 1);
                }
            }
        }

        imagecursor.close();
        List<VideoGroupItem> list = new ArrayList<VideoGroupItem>();
        list.add(videoGroupItem);
        Iterator<Entry<String, VideoGroupItem>> iterator = groupTable.entrySet().iterator();
        while (iterator.hasNext()) {
			Entry<String, VideoGroupItem> entry = iterator.next();
			VideoGroupItem galleryGroupItem = entry.getValue();
			// Buckets with no name, or with a name starting with drawable-, are left out of the
			// list.
			if (null == galleryGroupItem || TextUtils.isEmpty(galleryGroupItem.getName())
					|| galleryGroupItem.getName().startsWith("drawable-")) {
				continue;
			}
			// The group id was set to the bucket id when the group was created, so this lookup
			// finds that bucket's count.
			galleryGroupItem.setGroupPictureCount(count_map.get(galleryGroupItem.getGroupID()));
			list.add(galleryGroupItem);
		}
        // Sorts descending by date added. Collections.sort is stable, so when a bucket's latest
        // date ties the all-videos date, the all-videos group, which was added first, stays in
        // front.
        Collections.sort(list, new Comparator<VideoGroupItem>() {
            @Override
            public int compare(VideoGroupItem lhs, VideoGroupItem rhs) {
               return rhs.getLatestDateAdded()-lhs.getLatestDateAdded();
            }
        });
        return list;
    }

    public VideoGroupItem getSelectedGroup() {
        return selectedGroup;
    }
}
