/*
 * Lists video folders as rows showing a thumbnail, the folder name, its item count in brackets, a
 * video mask and a mark on the selected folder. For each row, getView looks up a stored thumbnail
 * path for the folder's video ID in the MediaStore video thumbnail table. If a path is found, the
 * image loader loads that file asynchronously. Otherwise a micro thumbnail is fetched from
 * MediaStore directly. Each bitmap that ends up on a row is recorded through bindThumbnail, which
 * keeps one entry per row holder until clearThumbnails empties the list.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.VideoGroupItem;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderAdapter extends BaseAdapter {
	
	private Context context = null;
	
	private LayoutInflater inflater = null;
	
	private List<VideoGroupItem> items = null;
	
	private ImageLoader imageLoader = null;
	
	/**
	 * getView records the bitmap each row shows, replacing the one that row held before. The list
	 * is emptied when clearThumbnails is called.
	 */
	private List<Bitmap> thumbnails = new ArrayList<Bitmap>();

	/**
	 * Starts at 0, so the first folder shows the selected mark until setSelectedPosition is
	 * called.
	 */
	private int selectedPosition = 0;
	
	public VideoFolderAdapter(Context context,List<VideoGroupItem> items){
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.items = items;

	}

	public void clearThumbnails() {
		this.thumbnails.clear();
	}

	/**
	 * Drops the bitmap this holder recorded last time and records the new one, so a reused row
	 * keeps one entry; a null bitmap, as getThumbnail may return, is recorded like any other.
	 */
	private void bindThumbnail(ViewHolder holder, Bitmap bitmap) {
		thumbnails.remove(holder.boundThumbnail);
		holder.boundThumbnail = bitmap;
		thumbnails.add(bitmap);
	}
	
	/**
	 * 设置选中的相册位置
	 * @param pos
	 */
	public void setSelectedPosition(int pos) {
		// Only stores the position; the mark moves once rows are bound again, such as after
		// notifyDataSetChanged.
		if (pos != selectedPosition) {
			selectedPosition = pos;
		}
	}
	
	@Override
	public VideoGroupItem getItem(int arg0) {

		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public int getCount() {

		// The items list from the constructor must be non-null, since its size is read directly.
		return items.size();
	}

	public class ViewHolder {

		ImageView thumbnail;

		TextView countText;
		
		TextView nameText;
		
		ImageView videoMask;
		
		ImageView selectedIcon;

		/**
		 * Bitmap last recorded for this row, used by bindThumbnail to find and remove the previous
		 * entry.
		 */
		Bitmap boundThumbnail;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mx_sd_card_medial_folder_item, null);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.folder_thumb);
			holder.countText = (TextView) convertView.findViewById(R.id.media_files_count);
			holder.nameText = (TextView) convertView.findViewById(R.id.folder_name);
			holder.videoMask = (ImageView) convertView.findViewById(R.id.video_mask);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.media_selected_iv);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Stores the row position under the view's own id, which is a resource id, as setTag with
		// a key requires.
		holder.nameText.setTag(holder.nameText.getId(), position);

		final VideoGroupItem item = items.get(position);
		// Final copy of the holder for the asynchronous load listener, which may run after this
		// method has returned.
		final ViewHolder boundHolder = holder;

		try {
			// Reset first so a recycled row does not show the previous folder's thumbnail while
			// the new one loads.
			holder.thumbnail.setImageResource(R.drawable.mx_video_placeholder);
			long videoId = item.getID();
			String thumbnailPath = null;
			String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
			Cursor cursor = null;
			try {
				// The numeric video id is joined into the where clause, for example "video_id=42",
				// with no selection arguments.
				String selection = MediaStore.Video.Thumbnails.VIDEO_ID + "=" + item.getID();
				cursor = context.getContentResolver().query(
						MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
						selection, null, null);
				// Only the first matching row is read; if several thumbnails exist for one video,
				// the others are ignored.
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					thumbnailPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (!TextUtils.isEmpty(thumbnailPath)) {
				imageLoader.displayImage(
						Uri.parse("file://" + thumbnailPath).toString(),
						holder.thumbnail, Constant.IMAGE_OPTIONS_PLACEHOLDER_DATA, new ImageLoadingListener.Impl() {
							@Override
							public void onLoadCompleted(ImageView imageView, Drawable drawable) {
								if (drawable instanceof BitmapDrawable) {
									bindThumbnail(boundHolder, ((BitmapDrawable) drawable).getBitmap());
								} else if (drawable instanceof GifDrawable) {
									bindThumbnail(boundHolder, ((GifDrawable) drawable).getFirstFrame());
								}
							}
						});
			} else {
				// Runs inside getView, so this MediaStore call, which may have to create the micro
				// thumbnail, blocks while the row is bound.
				Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(
						context.getContentResolver(), videoId,
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
				holder.thumbnail.setImageBitmap(thumbnail);
				bindThumbnail(holder, thumbnail);
			}

			// A count of 12 is shown as "(12)".
			holder.countText.setText("(" + String.valueOf(item.getGroupPictureCount())+")");

			holder.nameText.setText(item.getName());
			
			// Every row here is a video folder, so the mask is shown unconditionally.
			holder.videoMask.setVisibility(View.VISIBLE);
			
			if (selectedPosition == position) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.selectedIcon.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return convertView;
	}

}
