/*
 * Binds conversation messages to the rows of an all-records list. The constructor builds a lookup
 * from message type keys to labels and reads the current identity id once. For each row, convert
 * looks up the sender in the person cache for the avatar and name, formats the creation time, and
 * asks the message content factory for the text parts. The keyword set through setKeyword is read
 * during binding to highlight the second text part, so it should be set before rows are refreshed.
 */
package com.welbefen.kit.internal.im.record;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.databinding.MxConversationRecordListAllItemBinding;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatMessageUtils;
import unnamed.DateUtils2;
import unnamed.MessageContentFactory;

public class ConversationRecordAllAdapter extends BaseQuickAdapter<ConversationMessage, ConversationRecordAllAdapter.ConversationRecordViewHolder> {

    /**
     * Label for each type key, filled from the two paired string arrays.
     */
    private Map<String, String> typeLabels = new HashMap<>();
    /**
     * Path separator used by trimToTwoSegments.
     */
    private final String separator = "/";
    /**
     * Search term, stored trimmed; it stays null until a non-null keyword is set.
     */
    private String keyword;
    private String[] typeKeys;
    private int currentIdentityId;

    public ConversationRecordAllAdapter(Context context, @Nullable List<ConversationMessage> data) {
        super(R.layout.mx_conversation_record_list_all_item, data);

        // The two arrays pair by index, so key i maps to value i and the value array must have at
        // least as many entries as the key array.
        typeKeys = context.getResources().getStringArray(R.array.mx_conversation_message_type_key);
        String[] typeValues = context.getResources().getStringArray(R.array.mx_conversation_message_type_value);

        for (int i = 0; i < typeKeys.length; i++) {
            typeLabels.put(typeKeys[i], typeValues[i]);
        }

        // Read once at construction, so a current user with an identity must already be cached,
        // and later identity changes are not picked up.
        currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    /**
     * Binds the generated view binding once per row view, so recycled rows reuse it instead of
     * binding again.
     */
    static class ConversationRecordViewHolder extends BaseViewHolder {
        private MxConversationRecordListAllItemBinding binding;

        public ConversationRecordViewHolder(@NonNull View view) {
            super(view);
            binding = MxConversationRecordListAllItemBinding.bind(view);
        }

        static MxConversationRecordListAllItemBinding getBinding(ConversationRecordViewHolder holder) {
            return holder.binding;
        }
    }

    /**
     * Only rows bound after this call see the new keyword, because nothing here refreshes rows
     * already shown.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        //去掉左右的空格
        if(null != this.keyword){
            this.keyword = this.keyword.trim();
        }
    }

    /**
     * Keeps at most the first two slash-separated segments. For "a/b/c", firstSlash is 1 and
     * secondSlash is 3, so it returns "a/b". "a/b" comes back unchanged. "/a/b" also comes back
     * unchanged, because a leading slash fails the firstSlash > 0 test.
     */
    private String trimToTwoSegments(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int firstSlash = path.indexOf(separator);
        if (firstSlash > 0) {
            int secondSlash = path.indexOf(separator, firstSlash + 1);
            // If there are more than two segments, cut at the second slash
            if (secondSlash > firstSlash) {
                return path.substring(0, secondSlash);
            }
        }
        // No slash or only one slash or ends with slash -> return as is
        return path;
    }

    /**
     * The name gets the grid grey color, and everything after it (the " | " and the path) gets the
     * lighter color. With an empty path the second span covers no characters.
     */
    private void setNameWithPath(TextView textView, String name, String path) {
        if (textView == null) return;

        // 限制层级最多为两层
        String showPath = trimToTwoSegments(path);

        String fullText;
        if (!TextUtils.isEmpty(showPath)) {
            fullText = name + " | " + showPath;
        } else {
            fullText = name;
        }

        SpannableString spannable = new SpannableString(fullText);

        int colorFullDark = ContextCompat.getColor(textView.getContext(), R.color.mx_text_common_grid_grey);
        int colorFullLight = Color.parseColor("#66131415");

        int nameEnd = name.length();
        int totalEnd = fullText.length();

        spannable.setSpan(new ForegroundColorSpan(colorFullDark), 0, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ForegroundColorSpan(colorFullLight), nameEnd, totalEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(spannable);
    }

    @Override
    protected void convert(@NonNull ConversationRecordViewHolder helper, ConversationMessage item) {

        // When cachePerson is null, an empty avatar URL and an empty name are used instead.
        CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(getContext(), item.getSender_id());

        ImageLoader.getInstance().displayImage(cachePerson == null ? "" : cachePerson.getAvatar_url(),
                ConversationRecordViewHolder.getBinding(helper).avatarImg, MXKit.getInstance().getAvatarDisplayImageOptions());
        setNameWithPath(ConversationRecordViewHolder.getBinding(helper).nameText, cachePerson == null ? "" : cachePerson.getName(), "");

        // created_at is parsed as a numeric timestamp string before smart date formatting.
        String createdat = DateUtils2.formateSmartDate(getContext(),
                Long.parseLong(item.getCreated_at()));
        ConversationRecordViewHolder.getBinding(helper).timeText.setText(createdat);

        // A null result shows the bracketed not-supported placeholder. A single part is shown as
        // is. With two or more parts only the first two are used: the first as plain text and the
        // second highlighted for the keyword at the content view's text size.
        String[] contents = MessageContentFactory.getInstance().getTextParts(getContext(), item);
        if (contents == null) {
            ConversationRecordViewHolder.getBinding(helper).contentText.setText("[" + getContext().getString(R.string.mx_message_not_support_viewing) + "]");
        } else if (contents.length == 1) {
            ConversationRecordViewHolder.getBinding(helper).contentText.setText(contents[0]);
        } else {
            SpannableString firstString = new SpannableString(contents[0]);
            Spannable secondString = null;
            if (contents[1] != null) {
                secondString = ChatMessageUtils.buildHighlightText(getContext(), contents[1], keyword, ConversationRecordViewHolder.getBinding(helper).contentText.getTextSize());
            }
            if (secondString != null) {
                SpannableStringBuilder finalSpannableString = new SpannableStringBuilder();
                finalSpannableString.append(firstString).append(secondString);
                ConversationRecordViewHolder.getBinding(helper).contentText.setText(finalSpannableString);
            } else {
                ConversationRecordViewHolder.getBinding(helper).contentText.setText(firstString);
            }
        }
        // Clears any movement method, so the content shows as plain static text.
        ConversationRecordViewHolder.getBinding(helper).contentText.setMovementMethod(null);
    }
}
