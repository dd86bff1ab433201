/*
 * Binds chat file records to list rows. Each row shows an icon chosen from the file name's
 * extension, the file name with the current search keyword tinted in the theme color, the sender's
 * cached name, a formatted time and a formatted size. The keyword comes from setKeyword and is
 * read on every bind, so the caller must refresh the list after changing it for the highlights to
 * follow.
 */
package com.welbefen.kit.internal.im.record;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationRecordListFileItemBinding;
import com.welbefen.kit.internal.common.bean.ChatFileWrap;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.DateUtils2;
import unnamed.FileUtils2;
import unnamed.ImageUtil;

public class ConversationRecordFileAdapter extends BaseQuickAdapter<ChatFileWrap, ConversationRecordFileAdapter.FileViewHolder> {
   private final String pathSeparator = "/";
   /**
    * Trimmed search text; null or empty leaves file names unhighlighted.
    */
   private String keyword;

   public ConversationRecordFileAdapter(@Nullable List<ChatFileWrap> list) {
      super(R.layout.mx_conversation_record_list_file_item, list);
   }

   /**
    * Keeps the text up to the second slash, so "a/b/c" gives "a/b". A path with no second slash,
    * or one starting with a slash (first index 0), comes back whole, and null or empty gives "".
    */
   private String trimToSecondSegment(String path) {
      if (TextUtils.isEmpty(path)) {
         return "";
      } else {
         int firstIndex = path.indexOf("/");
         String result = path;
         if (firstIndex > 0) {
            int secondIndex = path.indexOf("/", firstIndex + 1);
            result = path;
            if (secondIndex > firstIndex) {
               result = path.substring(0, secondIndex);
            }
         }

         return result;
      }
   }

   /**
    * Tints only the first case-sensitive occurrence of key. Nothing changes when key is null or
    * empty, the text is empty, or key is absent. For "report.pdf" and key "port", characters 2 to
    * 6 get the theme color.
    */
   private void highlightKeyword(TextView view, String key) {
      int themeColor = WBSysUtils.getThemeColor(view.getContext());
      if (key != null && !key.isEmpty()) {
         String text = view.getText().toString();
         if (!text.isEmpty()) {
            int index = text.indexOf(key);
            if (index == -1) {
               return;
            }

            SpannableString spannable = SpannableString.valueOf(text);
            spannable.setSpan(new ForegroundColorSpan(themeColor), index, key.length() + index, 33);
            view.setText(spannable);
         }
      }
   }

   /**
    * Builds "sender | segment" from the path's leading segments, or only the sender when that is
    * empty. The name is colored grey and everything after it, separator included, takes the second
    * color. For "Ann" and "a/b/c" the label is "Ann | a/b", with spans 0 to 3 and 3 to 9; an empty
    * path leaves the second span empty.
    */
   private void bindSenderLabel(TextView view, String senderName, String path) {
      if (view == null) {
         return;
      }

      String label = this.trimToSecondSegment(path);
      if (!TextUtils.isEmpty(label)) {
         label = senderName + " | " + label;
      } else {
         label = senderName;
      }

      SpannableString spannable = new SpannableString(label);
      int nameColor = ContextCompat.getColor(view.getContext(), R.color.mx_text_common_grid_grey);
      int pathColor = Color.parseColor("#66131415");
      int nameLength = senderName.length();
      int labelLength = label.length();
      spannable.setSpan(new ForegroundColorSpan(nameColor), 0, nameLength, 33);
      spannable.setSpan(new ForegroundColorSpan(pathColor), nameLength, labelLength, 33);
      view.setText(spannable);
   }

   /**
    * Trimming stops leading or trailing spaces from defeating the indexOf match in
    * highlightKeyword; null stays null.
    */
   public void setKeyword(String keyword) {
      this.keyword = keyword;
      if (keyword != null) {
         this.keyword = keyword.trim();
      }

   }

   /**
    * Creates the item binding once per row view, so later binds reuse it instead of looking views
    * up again.
    */
   static class FileViewHolder extends BaseViewHolder {
      private MxConversationRecordListFileItemBinding binding;

      public FileViewHolder(@NonNull View view) {
         super(view);
         this.binding = MxConversationRecordListFileItemBinding.bind(view);
      }

      static MxConversationRecordListFileItemBinding getBinding(FileViewHolder holder) {
         return holder.binding;
      }
   }

   @Override
   protected void convert(@NonNull com.welbefen.kit.internal.im.record.ConversationRecordFileAdapter.FileViewHolder holder, ChatFileWrap wrap) {
      wrap.getMessage();
      CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(this.getContext(), wrap.getMessage_sender_id());
      // The default icon goes in first so a recycled row does not keep a previous file's icon
      // while the type icon loads.
      FileViewHolder.getBinding(holder).avatarImg.setImageResource(R.drawable.mx_default_icon_attach);

      String extension;
      String iconUrl;
      // An extension that cannot be read is logged and treated as empty for the type and icon
      // lookups.
      try {
         extension = FileUtils2.getFileExtension(wrap.getFile_name());
      } catch (Exception e) {
         iconUrl = "";
         MXLog.e("mx_app_warning", e);
         extension = iconUrl;
      }

      extension = FileUtils2.getFileType(extension);
      iconUrl = FileUtils2.getFileIconUrl(extension);
      ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconUrl), FileViewHolder.getBinding(holder).avatarImg);
      FileViewHolder.getBinding(holder).nameText.setText(wrap.getFile_name());
      this.highlightKeyword(FileViewHolder.getBinding(holder).nameText, this.keyword);
      String senderName;
      // A sender missing from the person cache shows as an empty name, and the empty path keeps
      // the label to the name alone.
      if (sender == null) {
         senderName = "";
      } else {
         senderName = sender.getName();
      }

      this.bindSenderLabel(FileViewHolder.getBinding(holder).senderNameText, senderName, "");
      String time = DateUtils2.formatTodayYesterday(this.getContext(), wrap.getMessage_create_time());
      FileViewHolder.getBinding(holder).timeText.setText(time);
      FileViewHolder.getBinding(holder).sizeText.setText(WBSysUtils.getFileSize(wrap.getFile_size()));
   }
}
