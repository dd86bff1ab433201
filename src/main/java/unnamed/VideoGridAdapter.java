/*
 * Backs a grid of local videos. setVideos keeps only items whose file exists, getView binds each
 * row's thumbnail and check box, and toggleSelection adds an item to the selection list or removes
 * it. Selection is matched by sdcard path. Adding is capped by maxCount minus existingCount when
 * limitSelection is on, and refused when the file exceeds the upload size limit. Because check box
 * visibility is set only when a row view is first inflated, setCheckable must be called before
 * rows are created.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.VideoItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

    public class ViewHolder {
        ImageView thumb;
        CheckBox checkBox;
        View maskView;
        Bitmap bitmap;
    }

    private List<VideoItem> videos = new ArrayList<VideoItem>();
    /**
     * Returned as is by getSelectedVideos, so changes made by a caller change the adapter's
     * selection too.
     */
    private List<VideoItem> selectedVideos = new ArrayList<VideoItem>();
    private List<Bitmap> thumbnails = new ArrayList<Bitmap>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Items already chosen elsewhere; they count toward maxCount alongside selectedVideos.
     */
    private int existingCount;
    /**
     * Defaults to 0, so with limitSelection on and no setMaxCount call every add is refused,
     * because 0 + 0 >= 0.
     */
    private int maxCount;
    private boolean checkable;
    private boolean limitSelection = true;

    public VideoGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * TextUtils.equals treats two null paths as equal, so a null-path item matches any selected
     * null-path item.
     */
    private boolean isSelected(VideoItem match) {
        String targetPath = match.getSdcardPath();
        for (VideoItem item : selectedVideos) {
            if (TextUtils.equals(item.getSdcardPath(), targetPath))
                return true;
        }
        return false;
    }

    /**
     * Removes only the first selected item with the same path.
     */
    private void removeSelected(VideoItem match) {
        String targetPath = match.getSdcardPath();
        VideoItem findItem = null;
        for (VideoItem item : selectedVideos) {
            if (TextUtils.equals(item.getSdcardPath(), targetPath)) {
                findItem = item;
                break;
            }
        }
        if (findItem != null) {
            selectedVideos.remove(findItem);
        }
    }

    /**
     * v must be a row built by getView, because its tag is read as a ViewHolder. For example, with
     * maxCount 9, existingCount 3 and 6 selected, 6 + 3 >= 9 refuses the add, and the toast
     * reports 9 - 3 = 6.
     */
    public void toggleSelection(View v, int position) {
        VideoItem item = videos.get(position);
        if (isSelected(item)) {//已经添加，删除处理
            removeSelected(item);
        } else if (limitSelection && selectedVideos.size() + existingCount >= maxCount) {
            WBSysUtils.toast(context, String.format(context.getString(R.string.mx_work_circle_video_max_alert), maxCount - existingCount), Toast.LENGTH_SHORT);
        } else {
            long videoSize = item.getLength();
            // The limit is in MB; with fileMaxSize 10, files over 10485760 bytes raise the
            // oversize alert.
            int fileMaxSize = WBSysUtils.uploadFileMaxSize();
            // the upload limit is given in MB
            if (videoSize > 1048576 * fileMaxSize) {
                WBSysUtils.showAlertDialog(context, null, String.format(context.getResources().getString(R.string.mx_attachement_oversize), fileMaxSize));
                // Returns before the check box is re-synced, so the row keeps whatever state it
                // showed.
                return;
            }
            selectedVideos.add(item);
        }
        // In the other branches the check box is reset from the selection list, so it always
        // reflects the list rather than the tap.
        ViewHolder vh = (ViewHolder) v.getTag();
        vh.checkBox.setChecked(isSelected(item));
    }

    public void setVideos(List<VideoItem> data) {
        videos.clear();
        if (data != null) {
            for (VideoItem item : data) {
                // Items whose file is gone from storage are dropped, so positions index only files
                // that exist.
                if (item != null && new File(item.getSdcardPath()).exists()) {
                    videos.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 是否达到可选择的项目最大数量时限制，部分自定义时不进行限制
     *
     * @param limitSelection
     */
    public void setLimitSelection(boolean limitSelection) {
        this.limitSelection = limitSelection;
    }

    @Override
    public VideoItem getItem(int position) {
        return videos.get(position);
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setVideos calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView1 = convertView;
        ViewHolder holder;
        Cursor thumb_cursor = null;
        // Only new rows get their check box visibility set; recycled rows keep the visibility from
        // when they were inflated.
        if (convertView1 == null) {
            convertView1 = inflater.inflate(R.layout.mx_sd_card_media_folder_preview_item, null);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView1.findViewById(R.id.media_thumb);
            holder.checkBox = (CheckBox) convertView1.findViewById(R.id.media_cbx);
            holder.maskView = convertView1.findViewById(R.id.video_mask);
            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            convertView1.setTag(holder);
        } else {
            holder = (ViewHolder) convertView1.getTag();
        }
        holder.thumb.setTag(R.id.media_thumb, position);
        holder.maskView.setVisibility(View.VISIBLE);
        try {
            holder.thumb.setImageResource(R.drawable.mx_video_placeholder);
            // A recycled row drops the bitmap it held, so each row keeps at most one entry in
            // thumbnails.
            if (holder.bitmap != null) {
                thumbnails.remove(holder.bitmap);
                holder.bitmap = null;
            }
            VideoItem item = videos.get(position);
            try {
                // A non-numeric id throws here; the Throwable catch below leaves the placeholder
                // image showing.
                long videoId = Long.parseLong(item.getId());
                String path = item.getSdcardPath();
                String[] thumb_proj = {MediaStore.Video.Thumbnails.DATA};
                String thumb_where = MediaStore.Video.Thumbnails.VIDEO_ID + " = ?";
                String[] thumb_wherArgs = {item.getId()};
                // Looks up a thumbnail file already generated by the media store for this video
                // id.
                thumb_cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumb_proj, thumb_where, thumb_wherArgs, null);

                String thumb = null;
                if (thumb_cursor != null && thumb_cursor.getCount() > 0 && thumb_cursor.moveToFirst()) {
                    int thumbColumn = thumb_cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                    thumb = thumb_cursor.getString(thumbColumn);
                }
                ViewGroup.LayoutParams params = holder.thumb.getLayoutParams();
                // NOTE. set thumb by path way
                if (thumb == null || "".equals(thumb)) {
                    // With no stored thumbnail, a compress setting of 0 loads the video file
                    // itself through ImageLoader at the view's layout size. Any other value
                    // decodes a micro thumbnail on the calling thread.
                    if (MXKit.getInstance().getKitConfiguration().getGalleryImageCompress() == 0) {
                        ImageLoader.getInstance().displayImage("file://" + path, holder.thumb,
                                Constant.IMAGE_OPTIONS_PREFER_RGB565.override(params.width, params.height));
                    } else {
                        Bitmap bp = MediaStore.Video.Thumbnails.getThumbnail(context
                                        .getContentResolver(), videoId,
                                MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        holder.thumb.setImageBitmap(bp);
                        // Each row keeps at most one bitmap in the list; it is dropped when the
                        // row is bound again or clearThumbnails is called.
                        holder.bitmap = bp;
                        thumbnails.add(bp);
                    }
                } else {
                    ImageLoader.getInstance().displayImage("file://" + thumb, holder.thumb,
                            Constant.IMAGE_OPTIONS_PREFER_RGB565.override(params.width, params.height));
                }
            } catch (Throwable e) {
                MXLog.e("mx_app_warning", e);
            } finally {
                // Closed whether the lookup succeeded, found nothing or threw.
                if (thumb_cursor != null) {
                    thumb_cursor.close();
                }
            }

            // Recycled rows would otherwise show the previous item's check state.
            if (checkable) {
                holder.checkBox.setChecked(isSelected(videos.get(position)));
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return convertView1;
    }

    /**
     * Drops only the list's references; bitmaps still set on image views stay displayed.
     */
    public void clearThumbnails() {
        thumbnails.clear();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public List<VideoItem> getSelectedVideos() {
        return selectedVideos;
    }

    /**
     * Decodes a micro thumbnail off the main thread and skips the work when the target view is no
     * longer shown.
     */
    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private long videoId;
        private ImageView imageView;

        public ThumbnailLoadTask(long videoId, ImageView imageView) {
            this.videoId = videoId;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Checked both before and after the decode, so a view scrolled away meanwhile gets
            // nothing.
            if (!imageView.isShown()) {
                return null;
            }

            Bitmap bp = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);

            if (!imageView.isShown()) {
                return null;
            }

            return bp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Null means the view was hidden during the background step.
            if (result == null) {
                return;
            }
            super.onPostExecute(result);
            if (imageView.isShown()) {
                imageView.setImageBitmap(result);
                // Shares the same list as getView, so clearThumbnails also drops these bitmaps.
                thumbnails.add(result);
            }
        }
    }

    /**
     * Together with maxCount, sets how many more videos can be picked: maxCount - existingCount.
     */
    public void setExistingCount(int existingCount) {
        this.existingCount = existingCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
