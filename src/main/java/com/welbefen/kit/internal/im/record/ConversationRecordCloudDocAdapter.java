/*
 * Binds each cloud-document row in a conversation record list to its view. The row shows a
 * file-type icon chosen from the file name's suffix, the file name with the current keyword
 * tinted, a subtitle carrying the sender's cached name, and a formatted message time; the size
 * label is hidden. The keyword is shared state: `setKeyword` stores it trimmed, and every later
 * `convert` call reads it. Callers should therefore set it before refreshing the list.
 */
package com.welbefen.kit.internal.im.record;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

public class ConversationRecordCloudDocAdapter extends BaseQuickAdapter<ChatFileWrap, ConversationRecordCloudDocAdapter.ViewHolder> {

    private final String separator = "/";

    public ConversationRecordCloudDocAdapter(@Nullable List<ChatFileWrap> data) {
        super(R.layout.mx_conversation_record_list_file_item, data);
    }

    /**
     * 截取路径到第二个 "/" 之前（第一个 "/" 不在开头时）
     */
    private String truncatePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int first = path.indexOf(separator);
        if (first > 0) {
            int second = path.indexOf(separator, first + 1);
            if (second > first) {
                return path.substring(0, second);
            }
        }
        return path;
    }

    private String keyword;

    /**
     * Tints only the first, case-sensitive occurrence of the keyword in the view's current text
     * with the theme color. For example, with text "report.pdf" and keyword "port", the span
     * covers indices 2 to 6. A null or empty keyword, empty text, or no match leaves the plain
     * text in place.
     */
    private void highlightKeyword(TextView textView, String keyword) {
        int color = WBSysUtils.getThemeColor(textView.getContext());
        if (null == keyword || keyword.isEmpty()) {
            return;
        }
        String source = textView.getText().toString();
        if (source.isEmpty()) {
            return;
        }
        int i = source.indexOf(keyword);
        if (i == -1) {
            return;
        }

        SpannableString spanName = SpannableString.valueOf(source);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        spanName.setSpan(span, i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanName);
    }

    /**
     * 将「发送者名字 | 文件路径」拼接后显示到 TextView，并对两部分分别着色。
     *
     * @param textView         显示文案的 TextView；为空时不处理
     * @param senderName       发送者显示名（前半段）
     * @param fileFullPath     文件完整路径（后半段，会被截断为第二个 "/" 为止）
     */
    private void bindSubtitle(TextView textView, String senderName, String fileFullPath) {
        if (textView == null) {
            return;
        }
        String displayPath = truncatePath(fileFullPath);
        String fullText = TextUtils.isEmpty(displayPath)
                ? senderName
                : senderName + " | " + displayPath;

        SpannableString spannable = new SpannableString(fullText);
        int colorBeforeVertical = ContextCompat.getColor(textView.getContext(), R.color.mx_text_common_grid_grey);
        int colorAfterVertical = Color.parseColor("#66131415");

        int splitIndex = senderName.length();
        int endIndex = fullText.length();
        spannable.setSpan(new ForegroundColorSpan(colorBeforeVertical), 0, splitIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(colorAfterVertical), splitIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);
    }

    /**
     * Null is stored as null, and `highlightKeyword` then skips tinting. Any other value is
     * trimmed before it is stored.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (keyword != null) {
            this.keyword = keyword.trim();
        }
    }

    @Override
    protected void convert(@NonNull ViewHolder holder, ChatFileWrap item) {
        item.getMessage();
        CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), item.getMessage_sender_id());

        // The default attachment icon is set first, so the row has an icon before `displayImage`
        // is asked to load the suffix-based one.
        holder.binding.avatarImg.setImageResource(R.drawable.mx_default_icon_attach);
        String fileName = "";
        // If the suffix lookup throws, the error is logged and `fileName` keeps its initial empty
        // value for the icon lookup.
        try {
            fileName = FileUtils2.getFileSuffix(item.getFile_name());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        String iconUrl = FileUtils2.getFileIconUrl(fileName);
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(iconUrl), holder.binding.avatarImg);
        holder.binding.nameText.setText(item.getFile_name());
        highlightKeyword(holder.binding.nameText, keyword);
        // The path argument is empty, so `truncatePath` returns "" and the subtitle shows only the
        // sender name. When the sender is not in the cache, the subtitle is empty.
        bindSubtitle(holder.binding.senderNameText, sender == null ? "" : sender.getName(), "");
        String time = DateUtils2.formatTodayYesterday(getContext(),
                item.getMessage_create_time());
        holder.binding.timeText.setText(time);
        holder.binding.sizeText.setVisibility(View.GONE);
    }

    /**
     * Creates the generated view binding once per row view, so `convert` reaches the row's widgets
     * through it on every bind.
     */
    static class ViewHolder extends BaseViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = MxConversationRecordListFileItemBinding.bind(itemView);
        }

        MxConversationRecordListFileItemBinding binding;
    }
}
