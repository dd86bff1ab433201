/*
 * Backs a list of downloaded files, drawing each DecorateFilePO as a row with a checkbox icon, a
 * thumbnail or type icon, name, creator, a downloaded flag and a date-and-size line. Rows are
 * recycled through a ViewHolder kept in the view tag. Selection mode and the per-file checked
 * flags drive the checkbox; selectAll sets every flag and selectAllState together, and both it and
 * setSelectionMode refresh the list. The downloaded flag comes either from the file on disk or
 * from the file's download status, chosen by its original type.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadedFileAdapter extends BaseAdapter {
   /**
    * Set to -3 by selectAll(true) and -4 by selectAll(false); it starts at -4, as after unchecking
    * all. setSelectAllState can store any value, and only selectAll changes the file flags.
    */
   private int selectAllState = -4;
   private Context context;
   private ArrayList<DecorateFilePO> files;
   private boolean selectionMode = false;

   public DownloadedFileAdapter(Context context, ArrayList<DecorateFilePO> files) {
      this.context = context;
      // Keeps the caller's list itself, so changes the caller makes show on the next
      // notifyDataSetChanged.
      this.files = files;
   }

   /**
    * Returns null unless groupId is among the current identity's display groups, then scans the
    * cached group map's keys for an exact TextUtils.equals match; null when none matches.
    */
   private GroupPO findGroup(String groupId) {
      HashMap groups = MXCacheManager.getInstance().cachedGroups();
      if (!MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getDisplayGroups().contains(groupId)) {
         return null;
      } else {
         Iterator iterator = groups.keySet().iterator();

         while (true) {
            if (!iterator.hasNext()) {
               return null;
            }

            String key = (String) iterator.next();
            if (TextUtils.equals(key, groupId)) {
               return (GroupPO) groups.get(key);
            }
         }
      }
   }

   public int getCount() {
      return this.files.size();
   }

   public Object getItem(int position) {
      return this.files.get(position);
   }

   public long getItemId(int position) {
      return (long) position;
   }

   public int getSelectAllState() {
      return this.selectAllState;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      DecorateFilePO file = this.files.get(position);
      DownloadedFileAdapter.ViewHolder holder;
      // Child views are looked up only for a freshly inflated row; a recycled row reuses the
      // holder stored in its tag.
      if (convertView == null) {
         convertView = LayoutInflater.from(this.context).inflate(R.layout.mx_downloaded_file_item, (ViewGroup) null);
         holder = new DownloadedFileAdapter.ViewHolder();
         holder.selectedIcon = (ImageView) convertView.findViewById(R.id.icon_selected);
         holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
         holder.creator = (TextView) convertView.findViewById(R.id.file_creator);
         holder.createDate = (TextView) convertView.findViewById(R.id.file_create_date);
         holder.name = (TextView) convertView.findViewById(R.id.file_name);
         holder.downloadedFlag = (ImageView) convertView.findViewById(R.id.file_downloaded_flag);
         convertView.setTag(holder);
      } else {
         holder = (DownloadedFileAdapter.ViewHolder) convertView.getTag();
      }

      Object resolved;
      if (this.selectionMode) {
         holder.selectedIcon.setVisibility(View.VISIBLE);
         Object drawable;
         if (file.isChecked()) {
            drawable = ContextCompat.getDrawable(this.context, R.drawable.mx_icon_forwardmsg_checked);
            // mutate gives this drawable its own state, so the theme tint does not spread to other
            // users of the same checked icon; with titlebar style 0 the icon keeps its own
            // colours.
            if (MXThemeSkinPreferenceUtil.getThemeTitlebarStyle(this.context) != 0) {
               ((Drawable) drawable).mutate().setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(this.context), PorterDuff.Mode.SRC_IN);
            }

            holder.selectedIcon.setImageDrawable((Drawable) drawable);
         } else {
            drawable = ContextCompat.getDrawable(this.context, R.drawable.mx_icon_forwardmsg_normal);
            holder.selectedIcon.setImageDrawable((Drawable) drawable);
         }
      } else {
         holder.selectedIcon.setVisibility(View.GONE);
      }

      String value = file.getThumbnail_url();
      // With no thumbnail URL, a type icon is shown when a content type is known; with neither,
      // the image is cleared so a recycled row keeps no earlier picture.
      if (value == null || "".equals(value)) {
         if (!TextUtils.isEmpty(file.getContent_type())) {
            MXLog.log("mxmail", "[DownLoadedFileAdapter][showFile] file.getContent_type {}", new Object[]{file.getContent_type()});
            if (!TextUtils.isEmpty(file.getName())) {
               // With a name, the MIME type is inferred from content type and file name; without
               // one, resolveMimeType is given the content type and the empty name.
               resolved = MimeUtils.inferMimeType(this.context, (String) null, file.getContent_type(), file.getName());
               MXLog.log("mxmail", "[DownLoadedFileAdapter][showFile] new ContentType {}", new Object[]{resolved});
            } else {
               resolved = MimeUtils.resolveMimeType(file.getContent_type(), file.getName());
            }

            holder.thumbnail.setImageResource(FileUtils2.getFileIconResource((String) resolved));
         } else {
            holder.thumbnail.setImageDrawable((Drawable) null);
         }
      } else {
         // A thumbnail URL is resolved through MXUrlUtils first, then shown by ImageLoader with
         // the attachment error options.
         resolved = MXUrlUtils.resolveUrl(value);
         ImageLoader.getInstance().displayImage((String) resolved, holder.thumbnail, Constant.IMAGE_OPTIONS_ATTACH_ERROR);
      }

      holder.name.setText(file.getName());
      value = file.getOriginal_type();
      // Original type 6 marks a local file whose presence is checked on disk
      boolean isLocalFile = false;
      // The labelled blocks set isLocalFile: a value of 6 breaks out of localType to the true
      // branch; any other number, or a value that fails to parse (logged), ends in false; an empty
      // value skips both and stays false.
      checkType:
      {
         if (!TextUtils.isEmpty(value)) {
            localType:
            {
               try {
                  if (Integer.parseInt(value) == 6) {
                     break localType;
                  }
               } catch (NumberFormatException e) {
                  MXLog.e("error", e);
               }

               isLocalFile = false;
               break checkType;
            }

            isLocalFile = true;
         }
      }

      if (isLocalFile) {
         // A local file shows the flag only while its path exists on disk, so a deleted file loses
         // the flag on the next redraw.
         if ((new File(file.getLocal_file_path())).exists()) {
            holder.downloadedFlag.setVisibility(View.VISIBLE);
         } else {
            holder.downloadedFlag.setVisibility(View.GONE);
         }
      } else {
         // Other files show the flag only for DOWNLOADED; undownloaded, downloading and any other
         // status hide it.
         switch (file.getFileStatus()) {
            case UNDOWNLOAD:
               holder.downloadedFlag.setVisibility(View.GONE);
               break;
            case DOWNLOADING:
               holder.downloadedFlag.setVisibility(View.GONE);
               break;
            case DOWNLOADED:
               holder.downloadedFlag.setVisibility(View.VISIBLE);
               break;
            default:
               holder.downloadedFlag.setVisibility(View.GONE);
         }
      }

      holder.creator.setText(file.getFileCreator());
      String dateText = null;
      // No date is shown unless download_at is positive; the size then follows the date after two
      // spaces, and without a date the size is not shown either.
      if (file.getDownload_at() > 0L) {
         value = DateFormatUtils.formatDate(this.context, file.getDownload_at());
      } else {
         value = null;
      }

      if (value != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(value);
         builder.append("  ");
         builder.append(WBSysUtils.getFileSize(file.getSize()));
         dateText = builder.toString();
      }

      // A null text clears the line on a recycled row.
      holder.createDate.setText(dateText);
      return convertView;
   }

   public void selectAll(boolean checked) {
      ArrayList list = this.files;
      // A null or empty list changes neither selectAllState nor any flag and skips the refresh.
      if (list != null && list.size() != 0) {
         byte state;
         if (checked) {
            state = -3;
         } else {
            state = -4;
         }

         this.selectAllState = state;
         Iterator iterator = this.files.iterator();

         while (iterator.hasNext()) {
            ((DecorateFilePO) iterator.next()).setChecked(checked);
         }

         this.notifyDataSetChanged();
      }

   }

   public void setSelectAllState(int state) {
      this.selectAllState = state;
   }

   public void setSelectionMode(boolean selectionMode) {
      this.selectionMode = selectionMode;
      this.notifyDataSetChanged();
   }

   public static class ViewHolder {
      ImageView downloadedFlag;
      ImageView thumbnail;
      TextView creator;
      TextView createDate;
      TextView name;
      ImageView selectedIcon;
   }
}
