/*
 * Renders a system message row in a conversation list. createCurrentView inflates the layout and
 * caches the header and text views, and init relies on those cached views to fill them for the
 * message at position seq. Secret-chat messages are marked read as they are bound.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.ui.chat.internal.MessageReadMarker;
import com.welbefen.kit.ui.chat.vh.RevokedMessageViewHolder;

import java.util.List;
import java.util.regex.Matcher;

/**
 * 系统消息
 */
public final class SystemMessageViewHolder2 extends RevokedMessageViewHolder {

    private LinearLayout headerLayout = null;
    private SpannableTextView messageText = null;
    private View itemView;

    @Override
    public View createCurrentView(Context context) {
        itemView = LayoutInflater.from(
                context).inflate(R.layout.mx_conversation_message_item_system, null);
        headerLayout = itemView
                .findViewById(R.id.mx_message_descript_header);
        messageText = itemView.findViewById(R.id.message_text);
        return itemView;
    }

    @Override
    public void init(Context context, int seq, List<ConversationMessage> messages) {
        // seq must be a valid index into messages.
        ConversationMessage curMessage = messages.get(seq);
        markReadIfSecretChat(context, curMessage);
        String bodyText = curMessage.getBody_text();
        // A null body leaves the text view as it was.
        if(bodyText!=null){
            Matcher m = ConversationMessageItemBase.FIVE_NUMBER.matcher(bodyText);
            // The body is parsed as HTML only when it fully matches FIVE_NUMBER and lacks the
            // localized revoke-edit text; otherwise it goes through setRichText.
            if(bodyText.contains(context.getString(R.string.mx_conversation_revoke_message_edit))||!m.matches()){
                messageText.setRichText(bodyText);
            }else{
                messageText.setText(Html.fromHtml(bodyText));
            }
        }
        displayMessageDescriptHeader(headerLayout, seq, messages);
    }

    /**
     * 密聊消息标记为已读.
     */
    private void markReadIfSecretChat(Context context, ConversationMessage messageItem) {
        if (!messageItem.isSecretChat()) {
            return;
        }
        MessageReadMarker.getInstance().markRead(context, messageItem, false, true, false);
    }

}
