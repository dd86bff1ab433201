/*
 * A list adapter for message search results. Each row shows the sender's cached avatar and name,
 * the formatted send time, and the message body. The body has the current keyword highlighted and
 * is rendered from HTML with emoji replaced. Call setKeyword before the list draws so that rows
 * highlight the current search. The adapter reads the list passed to the constructor directly.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class MessageSearchAdapter extends BaseAdapter {

    private Context context;
    private String keyword;    //搜索字符串
    /**
     * This holder is cached in the row view's tag, so recycled rows skip repeated findViewById
     * lookups.
     */
    class ResultViewHolder {

        ImageView avatar;
        TextView conversationName;
        TextView resultText;
        TextView timeText;
        TextView emptyView;

    }

    private List<ConversationMessage> messages;

    public MessageSearchAdapter(Context context, List<ConversationMessage> messages) {
        super();
        this.context = context;
        this.messages = messages;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list rather than throwing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable across changes to the
        // list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ResultViewHolder holder = null;
        // A null view means a fresh row. A non-null view is a recycled row that already carries
        // its holder in the tag.
        if (view == null) {
            holder = new ResultViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.mx_conversation_search_result_item, null);
            holder.avatar = (ImageView) view.findViewById(R.id.avatar);
            holder.conversationName = (TextView) view.findViewById(R.id.conversation_name);
            holder.resultText = (TextView) view.findViewById(R.id.search_result);
            holder.timeText = (TextView) view.findViewById(R.id.search_message_time);
            holder.emptyView = (TextView) view.findViewById(R.id.nodata);
            view.setTag(holder);
        } else {
            holder = (ResultViewHolder) view.getTag();
        }

        ConversationMessage message = messages.get(i);

        // The sender is resolved through the person cache by sender id; a sender missing from the
        // cache gives null.
        CachePerson contact = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        if (contact != null) {
            ImageLoader.getInstance().displayImage(contact.getAvatar_url(), holder.avatar);
            holder.conversationName.setText(contact.getName());
        } else {
            // The avatar and name are cleared because a recycled row would otherwise keep the
            // previous sender's avatar and name.
            holder.avatar.setImageDrawable(null);
            holder.conversationName.setText("");
        }

        // created_at must hold a decimal long, because Long.parseLong throws NumberFormatException
        // otherwise. A null or empty value hides the time view.
        if (message.getCreated_at() != null && !"".equals(message.getCreated_at())) {
            String display = DateUtils2.formateSmartDate(context, Long.parseLong(message.getCreated_at()));
            holder.timeText.setText(display);
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        //先高亮，然后转义
        String str = message.getBody_text();
        // The raw body is the fallback when the text converted from HTML is empty or highlighting
        // returns nothing.
        String body = str;
        String html = StringUtils2.htmlToText(str);
        if ((html != null) && (!"".equals(html))) {
            StringBuilder text = new StringBuilder(html);
            // The highlighted result is kept in a local copy of the body, so the Html.fromHtml
            // call below renders it. An empty result keeps the original body.
            String result = StringUtils2.highlightWithContext(context, text, keyword, 0);
            if (!TextUtils.isEmpty(result)) {
                body = result;
            }
        }


        // A null body hides the result text, so a recycled row does not show stale text.
        if (body != null) {

            // Html.fromHtml turns the highlight markup into styled spans. Emoji are then swapped
            // in at the TextView's current text size.
            holder.resultText.setText(EmojiUtils.replaceEmoji(context, Html.fromHtml(body), holder.resultText.getTextSize()));
            holder.resultText.setVisibility(View.VISIBLE);
        } else {
            holder.resultText.setVisibility(View.GONE);
        }
        return view;
    }
}
