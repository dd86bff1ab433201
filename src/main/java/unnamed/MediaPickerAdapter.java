/*
 * Supplies grid cells for local media items, each with a check box, and tracks selection apart
 * from the displayed items. Selection lives in selectedItems and is compared by item id. Each
 * getView recomputes the check state from it, so a selection change shows only after
 * notifyDataSetChanged. Images load through a MediaStore thumbnail lookup and Glide, and videos
 * through a synchronous frame thumbnail. Check box taps go to ClickListener and taps on non-video
 * cells go to CheckListener; the adapter itself changes no selection on a tap.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaPickerAdapter extends BaseAdapter {
    private Context context;

    /**
     * Holds only items whose file existed when setItems ran, unless the whole list is swapped by
     * replaceItems.
     */
    private List<MediaItem> items = new ArrayList();

    /**
     * Entries are matched by id, not by object identity; getSelectedItems hands out this same
     * list.
     */
    private ArrayList<MediaItem> selectedItems = new ArrayList();

    private LayoutInflater inflater;

    private ClickListener clickListener;

    private CheckListener checkListener;


    /**
     * Read only when a cell view is first inflated, so a change affects only views created
     * afterwards.
     */
    private boolean checkable = true;


    public MediaPickerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    private void onCheckClick(int position, View v) {
        // clickListener must be set before any check box is tapped. The tap has already flipped
        // the box, but the refresh resets every box from selectedItems, so only a selection change
        // made by the listener sticks.
        clickListener.onClick(position);
        this.notifyDataSetChanged();
    }

    private void onItemClick(int position, ViewHolder holder, View v) {
        MediaItem item = items.get(position);
        if (item.isVideo()) {
            // 不能点击视频
            return;
        }
        if (checkListener != null) {
            // Passes the check state as last bound, meaning whether the item is selected, without
            // changing the selection.
            checkListener.onCheck(item, holder.checkBox.isChecked());
        }
    }


    /**
     * 加载缩略图
     *
     * @param mediaThumb 展示图片的ImageView
     * @param mediaItem  具体的媒体Item
     */
    private void loadThumbnail(ImageView mediaThumb, MediaItem mediaItem) {
        String[] thumbnailColumns = {MediaStore.Images.Thumbnails.DATA};
        String whereClause = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
        String[] whereArgs = {mediaItem.getId()};
        // 缩略图path
        String thumbPath = null;
        Cursor thumbnailCursor = null;

        try {
            // 查询缩略图
            thumbnailCursor = context.getContentResolver().query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    thumbnailColumns,
                    whereClause,
                    whereArgs,
                    null);

            // Only the first matching thumbnail row is used.
            if (thumbnailCursor != null && thumbnailCursor.getCount() > 0) {
                if (thumbnailCursor.moveToNext()) {
                    thumbPath =
                            thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                }
            }
        } finally {
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
        }

        // 尝试使用缩略图
        if (thumbPath != null && new File(thumbPath).exists()) {
            Glide.with(context).load(thumbPath).into(mediaThumb);
        } else {
            // 如果缩略图不存在，使用原图加载
            Glide.with(context).load(mediaItem.getSdcardPath()).into(mediaThumb);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MediaItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the position rather than the item when
        // the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Holder pattern: the child views are looked up once per inflated cell and reused through
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mx_sd_card_media_folder_preview_item, parent,
                    false);
            holder = new ViewHolder();
            holder.thumb = convertView.findViewById(R.id.media_thumb);
            holder.checkBox = convertView.findViewById(R.id.media_cbx);
            holder.gifMark = convertView.findViewById(R.id.tv_gif);
            holder.videoMask = convertView.findViewById(R.id.video_mask);

            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MediaItem mediaItem = items.get(position);
        holder.checkBox.setChecked(isSelected(mediaItem));
        if (mediaItem.isVideo()) {
            // The video mask may be absent from the layout, so it is null-checked.
            if (holder.videoMask != null) {
                holder.videoMask.setVisibility(View.VISIBLE);
            }
            holder.gifMark.setVisibility(View.GONE);
        } else if (holder.videoMask != null) {
            holder.videoMask.setVisibility(View.GONE);
        }

        if (!mediaItem.isVideo()) {
            if (FileUtils2.isGif(mediaItem.getSdcardPath())) {
                holder.gifMark.setVisibility(View.VISIBLE);
            } else {
                holder.gifMark.setVisibility(View.GONE);
            }
        }

        // Any exception from either loader shows the placeholder instead of failing the row.
        try {
            if (mediaItem.isVideo()) {
                loadVideoThumbnail(holder.thumb, mediaItem);
            } else {
                loadThumbnail(holder.thumb, mediaItem);
            }
        } catch (Exception e) {
            // 加载失败时显示默认图片
            holder.thumb.setImageResource(R.drawable.mx_image_placeholder);
        }

        // check event
        holder.checkBox.setOnClickListener(v -> {
            onCheckClick(position, v);
        });
        convertView.setOnClickListener(v -> {
            onItemClick(position, holder, v);
        });

        return convertView;
    }

    /**
     * 处理视频的缩略图的读取
     */
    private void loadVideoThumbnail(ImageView mediaThumb, MediaItem mediaItem) {
        Bitmap bitmap = null;
        try {
            // Decodes a frame synchronously on the calling thread, which here is inside getView.
            bitmap = ThumbnailUtils.createVideoThumbnail(mediaItem.getSdcardPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                mediaThumb.setImageBitmap(bitmap);
            } else {
                // 设置默认图片（如果创建缩略图失败）
                mediaThumb.setImageResource(R.drawable.mx_image_placeholder);
            }
        } catch (Exception e) {
            mediaThumb.setImageResource(R.drawable.mx_image_placeholder);
        }
    }

    public void addSelected(MediaItem mediaItem) {
        // With nothing selected yet, the item is added without scanning.
        if (this.selectedItems == null || this.selectedItems.isEmpty()) {
            this.selectedItems.add(mediaItem);
            this.notifyDataSetChanged();
            return;
        }
        // Scans for an equal id, and reaching the end adds the item and refreshes. Example: with
        // ids a and b selected, adding b stops at b and returns with no change and no refresh.
        Iterator iterator = this.selectedItems.iterator();

        MediaItem selectedItem;
        do {
            if (!iterator.hasNext()) {
                this.selectedItems.add(mediaItem);
                this.notifyDataSetChanged();
                return;
            }

            selectedItem = (MediaItem) iterator.next();
        } while (!selectedItem.getId().equals(mediaItem.getId()));

    }

    private boolean isSelected(MediaItem item) {
        // Linear scan that returns true at the first selected entry whose id equals the item's id.
        Iterator iterator = this.selectedItems.iterator();

        MediaItem selectedItem;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            selectedItem = (MediaItem) iterator.next();
        } while (!selectedItem.getId().equals(item.getId()));

        return true;
    }

    static class ViewHolder {
        CheckBox checkBox;

        ImageView thumb;

        TextView gifMark;

        View videoMask;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setItems(List<MediaItem> mediaItems) {
        // The list is cleared first, so a null argument leaves the adapter empty.
        this.items.clear();

        if (mediaItems != null) {
            // 过滤掉已删除的文件
            for (MediaItem item : mediaItems) {
                // Files missing from disk at this moment are dropped.
                File file = new File(item.getSdcardPath());
                if (file.exists()) {
                    this.items.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }


    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<MediaItem> getItems() {
        // Returns the adapter's own list, not a copy.
        return items;
    }

    public interface CheckListener {

        void onCheck(MediaItem item, boolean checked);

    }

    public void replaceItems(List<MediaItem> newItems) {
        // Keeps the given list itself, with no existence filter and no refresh.
        this.items = newItems;
    }

    public void setCheckable(boolean check) {
        this.checkable = check;
    }

    /**
     * There is no refresh here; the caller must call notifyDataSetChanged for the check boxes to
     * update.
     */
    public void toggleSelection(int position) {
        MediaItem mediaItem = items.get(position);
        if (isSelected(mediaItem)) {
            removeSelected(mediaItem);
        } else {
            selectedItems.add(mediaItem);
        }

    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void removeSelected(MediaItem mediaItem) {
        // Removes only the first entry with a matching id, and does not refresh.
        for (int i = 0; i < this.selectedItems.size(); ++i) {
            if (selectedItems.get(i).getId().equals(mediaItem.getId())) {
                selectedItems.remove(i);
                break;
            }
        }

    }

    public interface ClickListener {
        /**
         * Callback after item being clicked.
         *
         * @param position the position that being clicked.
         */
        void onClick(int position);

    }

    public CheckListener getCheckListener() {
        return checkListener;
    }


    public ArrayList<MediaItem> getSelectedItems() {
        return selectedItems;
    }

}
