/*
 * Fills one row of conversation search results per list position, inflating the search result
 * layout only when no view is passed for reuse. Each row is filled from the Conversation at that
 * position. Every view whose look depends on the data is set on both branches, so a reused row
 * keeps nothing from the row it showed before.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Conversation search results: each row shows the conversation's avatar, its name with the hit
 * marked (searchHitName, else its name), the matching text the search left in last_msg_text, the
 * hit's time and the mute and failed marks, as the search's summary rows show them.
 */
public class ConversationListAdapter extends ConversationAdapter {
    private Context context;
    private List<Conversation> conversations;

    /**
     * Keeps its own references to the context and the list, which getView reads.
     */
    public ConversationListAdapter(Context context, List<Conversation> conversations) {
        super(context, conversations);
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_search_result_item, parent, false);
        }
        Conversation conversation = conversations.get(position);
        ImageView avatar = convertView.findViewById(R.id.avatar);
        if (!TextUtils.isEmpty(conversation.getAvatar_url())) {
            // The stored avatar URL is used as a path: the server host is put in front of it.
            ImageLoader.getInstance().displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(),
                    avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            avatar.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        TextView name = convertView.findViewById(R.id.conversation_name);
        // searchHitName carries HTML markup around the hit, so it is parsed with Html.fromHtml
        // rather than set as plain text.
        if (!TextUtils.isEmpty(conversation.getSearchHitName())) {
            name.setText(Html.fromHtml(conversation.getSearchHitName()));
        } else if (!TextUtils.isEmpty(conversation.getConversation_name())) {
            name.setText(conversation.getConversation_name());
        } else {
            // With no conversation name, an empty interlocutor name is derived and written back to
            // the database, so later rows read it directly.
            if (TextUtils.isEmpty(conversation.getInterlocutor_user_name())) {
                conversation.convertInterlocutor_user_name(context);
                ChatDatabase.getInstance(context).updateInterlocutorNames(conversation);
            }
            name.setText(conversation.getInterlocutor_user_name());
        }
        TextView text = convertView.findViewById(R.id.search_result);
        // Hidden only when last_msg_text is null; an empty string still leaves the view visible.
        text.setVisibility(conversation.getLast_msg_text() == null ? View.GONE : View.VISIBLE);
        if (conversation.getLast_msg_text() != null) {
            text.setText(EmojiUtils.formatEmoji(context, Html.fromHtml(conversation.getLast_msg_text()), text.getTextSize()));
        }
        // As in the chat list, an empty update_at, "0" or "1" means no time.
        String at = conversation.getUpdate_at();
        // Only a value other than empty, "0" and "1" is shown, parsed as a long and formatted by
        // formateSmartDate.
        boolean timed = !TextUtils.isEmpty(at) && !"0".equals(at) && !"1".equals(at);
        TextView time = convertView.findViewById(R.id.search_message_time);
        time.setVisibility(timed ? View.VISIBLE : View.GONE);
        if (timed) {
            time.setText(DateUtils2.formateSmartDate(context, Long.parseLong(at)));
        }
        // The mute icon shows when isNotify() is false, and the send-fail icon shows only when
        // last_msg_state is 2.
        convertView.findViewById(R.id.image_mute).setVisibility(conversation.isNotify() ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.mx_message_send_fail_img).setVisibility(conversation.getLast_msg_state() == 2 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
