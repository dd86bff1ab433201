/*
 * Backs a list of gallery media. loadItems keeps only entries whose file exists, and getView binds
 * each row's thumbnail, GIF label, video duration and checkbox. The checkbox handler checks the
 * count, GIF size and byte-size limits, then calls the position listener; it sets the box but
 * never changes selectedItems itself. The selection lives in selectedItems and is matched to items
 * by sdcard path. toggleSelection, selectAll, removeItem and addSelectedItem change it, and
 * addSelectedItem matches by id instead. Set maxCount, baseCount, baseSize, multiSelect and
 * sizeLimited before rows are bound, because getView and the click handlers read them.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.GalleryItem;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryPickerAdapter extends BaseAdapter {

    /**
     * Rows shown, in order; getView, getItem and the click handlers index this list by position.
     */
    private List<GalleryItem> items = new ArrayList<GalleryItem>();
    /**
     * Bitmaps decoded in getView or by the background task; getView drops a row's old bitmap
     * before rebinding, and clearThumbnails empties the list.
     */
    private List<Bitmap> thumbnails = new ArrayList<>();
    private Context context;
    private OnPositionClickListener positionListener;
    private OnItemSelectListener itemSelectListener;
    private LayoutInflater inflater;
    /**
     * Upper limit on selectedItems.size() + baseCount; it defaults to 0, which makes checkbox
     * clicks and toggleSelection refuse new picks while selectable is true.
     */
    private int maxCount;
    /**
     * Items counted as already chosen elsewhere, sharing the maxCount limit with selectedItems;
     * setBaseCount and setBaseCount2 both write it.
     */
    private int baseCount;

    /**
     * Current selection, compared with items by sdcard path in isSelected and removeItem;
     * getSelectedItems hands out this same list.
     */
    private ArrayList<GalleryItem> selectedItems = new ArrayList<GalleryItem>();
    /**
     * When false, checkbox clicks always leave the box unchecked, and toggleSelection skips the
     * limit check and adds unselected items freely.
     */
    private boolean selectable = true;
    /**
     * Shows the checkbox and syncs its state in getView; visibility is applied only when a row is
     * first inflated, so recycled rows keep the value from that moment.
     */
    private boolean multiSelect;

    /**
     * Chooses the size rule: true caps each item at WBSysUtils.uploadFileMaxSize() megabytes,
     * false caps the running total against the mail message limit.
     */
    private boolean sizeLimited;
    /**
     * Set from the constructor flag; when true, GIFs larger than the EmojiUtils limit cannot be
     * checked.
     */
    private boolean gifLimited = false;
    /**
     * Bytes already used outside this adapter, added to the selected total only when sizeLimited
     * is false.
     */
    private int baseSize;

    public int getBaseCount() {
        return baseCount;
    }

    /**
     * limitSelect only turns on the GIF size check; every other setting keeps its default until
     * its setter is called.
     */
    public GalleryPickerAdapter(Context context, boolean limitSelect) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        gifLimited = limitSelect;
    }

    /**
     * Appends the item unless one with an equal id is already selected, and refreshes the views
     * only when it adds.
     */
    public void addSelectedItem(GalleryItem item) {
        if (selectedItems == null || selectedItems.isEmpty()) {
            selectedItems.add(item);
            this.notifyDataSetChanged();
        } else {
            Iterator<GalleryItem> itemIterator = selectedItems.iterator();
            while (itemIterator.hasNext()) {
                // An id match counts as a duplicate, so the method returns without adding or
                // notifying.
                if (itemIterator.next().getId().equals(item.getId())) {
                    return;
                }
            }
            selectedItems.add(item);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public GalleryItem getItem(int position) {

        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<GalleryItem> getItems() {
        return items;
    }

    /**
     * Clears and refills the existing list rather than replacing it, keeping entries whose file
     * exists at load time; a null list leaves the adapter empty.
     */
    public void loadItems(List<GalleryItem> itemList) {
        items.clear();
        if (itemList != null) {
            for (GalleryItem entry : itemList) {
                if (new File(entry.getSdcardPath()).exists()) {
                    items.add(entry);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan by sdcard path; TextUtils.equals treats two null paths as equal.
     */
    private boolean isSelected(GalleryItem item) {
        String itemPath = item.getSdcardPath();
        Iterator<GalleryItem> itemIterator = selectedItems.iterator();

        while (itemIterator.hasNext()) {
            GalleryItem next = itemIterator.next();
            if (TextUtils.equals(next.getSdcardPath(), itemPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums getLength over the selection, giving 0 for an empty selection; the total is held in an
     * int.
     */
    private int getSelectedLength() {
        if (selectedItems != null && selectedItems.size() == 0) {
            return 0;
        }

        int selectedSize = 0;
        for (GalleryItem item : selectedItems) {
            selectedSize += item.getLength();
        }
        return selectedSize;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder viewHolder;
        // A new row inflates the layout and caches its child views in a ViewHolder tag; recycled
        // rows reuse that holder unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.mx_sd_card_media_folder_preview_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.media_thumb);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.media_cbx);
            viewHolder.gifLabel = (TextView) view.findViewById(R.id.tv_gif);
            viewHolder.videoMask = (TextView) view.findViewById(R.id.video_mask);
            if (multiSelect) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.thumbnail.setTag(R.layout.mx_sd_card_media_folder_preview_item, position);
        final ViewHolder finalViewHolder = viewHolder;
        // A row click reports the item together with the checkbox's current on-screen state, not a
        // lookup in selectedItems.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                GalleryItem item = items.get(position);
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(item, finalViewHolder.checkBox.isChecked());
                }
            }
        });
        // By the time this runs, the CheckBox has already toggled itself. Each branch below either
        // forces the box back to false or sets it from the selection. Without a position listener,
        // nothing here runs and the box keeps the toggled state.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positionListener != null) {
                    if (selectable) {
                        // Accepts only while room remains: with maxCount 9 and baseCount 2, clicks
                        // pass while fewer than 7 items are selected.
                        if ((selectedItems.size() + baseCount) < maxCount) {
                            GalleryItem item = items.get(position);
                            int theUploadFileMaxSize = WBSysUtils.uploadFileMaxSize();
                            // An oversized GIF is unchecked and gets an OK-only dialog, and the
                            // method returns before the listener is called.
                            if (gifLimited && isGifOversize(item.getSdcardPath())) {
                                ((CheckBox) view).setChecked(false);
                                WBSysUtils.showSystemOnlyOkDialog(context, "",
                                        context.getString(R.string.mx_custom_gif_oversize),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }, false);
                                return;
                            }
                            if (sizeLimited) {
                                // Per-file cap in int arithmetic: with uploadFileMaxSize 10 it is
                                // 10 * 1024 * 1024 = 10485760 bytes, and a larger item is
                                // unchecked and the method returns early.
                                if ((item.getLength() > (theUploadFileMaxSize * 1024 * 1024))) {
                                    ((CheckBox) view).setChecked(false);
                                    WBSysUtils.showAlertDialog(context, null, String
                                            .format(PreferenceHelper.getString(context,
                                                    "mx_attachement_oversize"),
                                                    theUploadFileMaxSize));
                                    return;
                                }
                            }
                            // The total cap comes from preferences and falls back to 52428800; a
                            // stored value that is not an integer makes parseInt throw out of the
                            // click handler.
                            String limitMaxSize = PreferenceHelper.getString(context,
                                    "mx_mail_message_max_size");
                            int max = 52428800;
                            if (!TextUtils.isEmpty(limitMaxSize)) {
                                max = Integer.parseInt(limitMaxSize);
                            }
                            if (!sizeLimited) {
                                // Only a check is limited, not an uncheck, because the box already
                                // shows the new state. Example with the default cap: baseSize 0,
                                // 40000000 bytes selected and a 20000000-byte item exceed
                                // 52428800, so the box is unchecked and the toast shows (52428800
                                // / 1024) / 1024 = 50.
                                if (((CheckBox) view).isChecked()) {
                                    if ((baseSize + item.getLength() + getSelectedLength()) > max) {
                                        ((CheckBox) view).setChecked(false);
                                        String toast = String.format(context.getResources()
                                                .getString(R.string.mx_mail_attachement_add_max_size),
                                                (max / 1024) / 1024);
                                        WBSysUtils.toast(context, toast, Toast.LENGTH_LONG);
                                        return;
                                    }
                                }
                            }
                            ((CheckBox) view).setChecked(!isSelected(items.get(position)));
                        } else {
                            ((CheckBox) view).setChecked(false);
                        }
                    } else {
                        ((CheckBox) view).setChecked(false);
                    }
                    // The GIF and size checks return before this line. An accepted click sets the
                    // box to the inverse of the item's current selection, and a refusal by count
                    // or by selectable leaves it unchecked; both of those paths then report the
                    // position.
                    positionListener.onPositionClick(position);
                }
            }
        });
        // Releases the bitmap this recycled row held for its previous position before binding the
        // new one.
        if (viewHolder.bitmap != null) {
            thumbnails.remove(viewHolder.bitmap);
            viewHolder.bitmap = null;
        }
        // The outer catch logs anything thrown while binding, including a bad position, and the
        // view is still returned.
        try {
            GalleryItem galleryItem = items.get(position);
            try {
                // A non-numeric id throws here and skips all thumbnail and label binding; the
                // inner catch logs it, and the checkbox sync below still runs.
                Long.parseLong(galleryItem.getId());
                String path = galleryItem.getSdcardPath();
                // Video rows show the duration as mm:ss, hide the GIF label and let ImageLoader
                // load the file, sized to the thumbnail's layout params.
                if (galleryItem.isVideo()) {
                    viewHolder.videoMask.setText(formatDuration(galleryItem.getDuration()));
                    viewHolder.videoMask.setVisibility(View.VISIBLE);
                    viewHolder.gifLabel.setVisibility(View.GONE);
                    ViewGroup.LayoutParams imageLayoutParams = viewHolder.thumbnail.getLayoutParams();
                    ImageLoader.getInstance().displayImage("file://" + path, viewHolder.thumbnail,
                            Constant.IMAGE_OPTIONS_PREFER_RGB565
                                    .override(imageLayoutParams.width,
                                            imageLayoutParams.height));
                } else {
                    viewHolder.videoMask.setVisibility(View.GONE);
                    if (FileUtils2.isGif(path)) {
                        viewHolder.gifLabel.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.gifLabel.setVisibility(View.GONE);
                    }
                    // Image rows look up a MediaStore thumbnail by image id; the finally block
                    // closes the cursor whether or not a row is found.
                    Cursor cursor = null;
                    Bitmap bitmap = null;
                    String thumbPath = null;
                    try {
                        String[] projection = new String[]{MediaStore.Images.Thumbnails.DATA};
                        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ?";
                        String[] selectionArgs = new String[]{galleryItem.getId()};
                        cursor = context.getContentResolver()
                                .query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                        projection, selection, selectionArgs, null);
                        // Only the first matching row is used.
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                            thumbPath = cursor.getString(
                                    cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    ViewGroup.LayoutParams imageLayoutParams = viewHolder.thumbnail.getLayoutParams();
                    // The system thumbnail file is preferred; without one, the full image path is
                    // used.
                    if (!TextUtils.isEmpty(thumbPath)) {
                        ImageLoader.getInstance().displayImage("file://" + thumbPath,
                                viewHolder.thumbnail,
                                Constant.IMAGE_OPTIONS_PREFER_RGB565.override(
                                        imageLayoutParams.width, imageLayoutParams.height));
                    } else {
                        float compressRatio = MXKit.getInstance()
                                .getKitConfiguration()
                                .getGalleryImageCompress();
                        // A compress ratio of 0 lets ImageLoader load the original file; any other
                        // ratio decodes a bitmap here on the calling thread and stores it in the
                        // holder and in thumbnails.
                        if (compressRatio == 0) {
                            ImageLoader.getInstance().displayImage("file://" + path,
                                    viewHolder.thumbnail, Constant.IMAGE_OPTIONS_PREFER_RGB565
                                            .override(imageLayoutParams.width,
                                                    imageLayoutParams.height));
                        } else {
                            bitmap = ImageUtil.decodeSampledByLimit(path, compressRatio);
                            viewHolder.thumbnail.setImageBitmap(bitmap);
                            // Each row keeps at most one bitmap in the list; it is dropped when the
                            // row is bound again or clearThumbnails is called.
                            viewHolder.bitmap = bitmap;
                            thumbnails.add(bitmap);
                        }
                    }
                }
            } catch (Throwable e) {
                MXLog.e("mx_app_warning", e);
            }
            // Re-syncs the box from the selection on every bind, so a recycled view never shows
            // another position's state.
            if (multiSelect) {
                viewHolder.checkBox.setChecked(isSelected(items.get(position)));
            }
        } catch (Exception ex) {
            MXLog.e("mx_app_warning", ex);
        }

        return view;
    }

    /**
     * Converts milliseconds to mm:ss without capping minutes, e.g. 3725000 gives 3725 seconds, so
     * 62:05.
     */
    private String formatDuration(long pDuration) {
        return String.format("%02d:%02d", pDuration / 1000 / 60, pDuration / 1000 % 60);
    }

    /**
     * Only files that FileUtils2.isGif accepts can be oversize; their length on disk is compared
     * with the EmojiUtils GIF limit, and a missing file has length 0.
     */
    private boolean isGifOversize(String path) {
        boolean ret = false;
        if (FileUtils2.isGif(path)) {
            ret = new File(path).length() > EmojiUtils.getInstance().getGifMaxSize();
        }
        return ret;
    }

    /**
     * Drops the list's references only; the holders and image views keep pointing at their
     * bitmaps.
     */
    public void clearThumbnails() {
        thumbnails.clear();
    }

    /**
     * Fetches a micro-kind MediaStore image thumbnail for the id in the background, checking
     * isShown before and after the query so a hidden view gets no bitmap.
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
            if (!imageView.isShown()) {
                return null;
            }
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                    videoId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if (!imageView.isShown()) {
                return null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result covers both early returns for a hidden view and a lookup that produced
            // nothing.
            if (bitmap == null) {
                return;
            }
            if (imageView.isShown()) {

                imageView.setImageBitmap(bitmap);
                // The bitmap is not tied to a ViewHolder here, so only clearThumbnails removes it
                // from the list.
                thumbnails.add(bitmap);
            }
        }
    }

    public void setPositionListener(OnPositionClickListener listener) {
        positionListener = listener;
    }

    public void setItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void selectAll(boolean value) {
        selectedItems.clear();
        // Replaces the whole selection with every loaded item, or leaves it empty when value is
        // false.
        if (value) {
            selectedItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first selected entry with the same sdcard path; without a match it does nothing,
     * and it never calls notifyDataSetChanged.
     */
    public void removeItem(GalleryItem galleryItem) {
        String itemPath = galleryItem.getSdcardPath();
        Iterator<GalleryItem> itemIterator = selectedItems.iterator();
        GalleryItem removedItem = null;
        while (itemIterator.hasNext()) {
            GalleryItem next = itemIterator.next();
            if (TextUtils.equals(next.getSdcardPath(), itemPath)) {
                removedItem = next;
                break;
            }
        }
        if (removedItem != null) {
            selectedItems.remove(removedItem);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Same effect as setBaseCount.
     */
    public void setBaseCount2(int count) {
        this.baseCount = count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public OnPositionClickListener getPositionListener() {
        return positionListener;
    }

    /**
     * Per-row cache stored as the row view's tag; bitmap is the one getView decoded for the row,
     * if any.
     */
    public class ViewHolder {
        ImageView thumbnail;
        CheckBox checkBox;
        TextView gifLabel;
        TextView videoMask;
        Bitmap bitmap;
    }

    /**
     * Receives the row position after a checkbox click that gets past the GIF and size checks.
     */
    public static interface OnPositionClickListener {
        public void onPositionClick(int position);
    }

    /**
     * isSelected carries the checkbox's on-screen state at the moment of the row click.
     */
    public interface OnItemSelectListener {
        void onItemSelected(GalleryItem item, boolean isSelected);
    }

    /**
     * Returns the live list, so changes by the caller act on the adapter's selection.
     */
    public ArrayList<GalleryItem> getSelectedItems() {
        return selectedItems;
    }

    public void setBaseSize(int baseSize) {
        this.baseSize = baseSize;
    }

    /**
     * An adapter with no items and no selection counts as all selected, because the sizes match
     * and the loop has nothing to reject.
     */
    public boolean isAllSelected() {
        // Compares sizes, then checks that every shown item is selected.
        if (items.size() == selectedItems.size()) {
            for (GalleryItem item : items) {
                if (!isSelected(item)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean hasSelection() {
        return selectedItems.size() > 0;
    }

    /**
     * A selected item is removed by path. An unselected one is added, unless selectable is true
     * and the limit is reached; then a toast shows maxCount - baseCount, e.g. 9 - 2 = 7. No
     * notification is sent.
     */
    public void toggleSelection(int position) {
        GalleryItem galleryItem = items.get(position);
        if (isSelected(galleryItem)) {
            removeItem(galleryItem);
        } else if (selectable && (selectedItems.size() + baseCount) >= maxCount) {
            WBSysUtils.toast(context, String.format(
                    context.getString(R.string.mx_work_circle_image_max_alert),
                    (maxCount - baseCount)), Toast.LENGTH_SHORT);
        } else {
            selectedItems.add(galleryItem);
        }
    }

    /**
     * Adopts the caller's list as is, without the file-exists filter or notifyDataSetChanged; a
     * later loadItems then clears that same list.
     */
    public void replaceItems(List<GalleryItem> collectedList) {
        items = collectedList;
    }

    public void setSizeLimited(boolean sizeLimited) {
        this.sizeLimited = sizeLimited;
    }
}
