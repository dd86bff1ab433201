/*
 * Backs a list of media folders. Each row shows the folder's thumbnail loaded by ImageLoader from
 * its local path, the item count in parentheses and the name, and a marker appears on the one row
 * whose index matches selectedPosition. Rows reuse inflated views through a ViewHolder kept in the
 * view's tag, and each bind resets and refills every field so that a recycled row shows no data
 * from its previous folder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.GalleryGroupItem;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<GalleryGroupItem> groups = null;
    private ImageLoader imageLoader = null;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private int selectedPosition = 0;

    public class ViewHolder {
        ImageView thumbnail;
        TextView countView;
        TextView nameView;
        ImageView selectedView;
    }

    public FolderAdapter(Context context, List<GalleryGroupItem> groups) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        this.groups = groups;
    }


    /**
     * Recycles each bitmap in the list that is non-null and not yet recycled; the entries stay in
     * the list, so the isRecycled check makes repeat calls harmless.
     */
    public void recycleBitmaps() {
        if (bitmaps.size() > 0) {
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Only stores the index; the marker moves when rows are next bound through getView.
     */
    public void setSelectedPosition(int position) {

        if (position != selectedPosition) {
            selectedPosition = position;
        }
    }

    @Override
    public GalleryGroupItem getItem(int position) {
        return groups.get(position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new view is inflated without a parent and its subviews are looked up once, and the
        // holder kept in its tag serves every later rebind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mx_sd_card_medial_folder_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.folder_thumb);
            holder.countView = (TextView) convertView.findViewById(R.id.media_files_count);
            holder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
            holder.selectedView = (ImageView) convertView.findViewById(R.id.media_selected_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.thumbnail.setTag(R.layout.mx_sd_card_medial_folder_item, position);
        GalleryGroupItem item = groups.get(position);
        try {
            ViewGroup.LayoutParams layoutparams = holder.thumbnail.getLayoutParams();
            // The placeholder is set before the load starts so a recycled thumbnail does not keep
            // showing the previous folder's image while the new one loads.
            holder.thumbnail.setImageResource(R.drawable.mx_image_placeholder);
            imageLoader.displayImage("file://" + item.getGroupThumbnailPath(), holder.thumbnail, Constant.IMAGE_OPTIONS_PLACEHOLDER_DATA.override(layoutparams.width, layoutparams.height));
            // A count of 12 shows as "(12)".
            holder.countView.setText(String.format("(%s)", String.valueOf(item.getGroupPictureCount())));
            holder.nameView.setText(item.getName());
            if (selectedPosition == position) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return convertView;

    }

}
