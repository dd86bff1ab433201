/*
 * Produces the two-part conversation-list summary of a card message, a label and a text, from the
 * card CardMessageParser returns; when that card lacks a brief or title, ConversationParser reads
 * them from the raw body text instead.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for card messages: the card brief when it has one, else the card label and title.
 */
public class CardTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "card_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        CardMessageBody cardMessageBody = CardMessageParser.getInstance().parseCardBody(context, message);
        if (cardMessageBody == null) {
            // A card that cannot be parsed shows the not-supported label in brackets, with empty
            // text.
            return new String[]{"[" + context.getString(R.string.mx_message_not_support_viewing) + "]", ""};
        }
        String brief = cardMessageBody.getBrief();
        String title = cardMessageBody.getTitle();
        if (TextUtils.isEmpty(brief)) {
            brief = new ConversationParser().parseCardBrief(message.getBody_text());
        }
        if (TextUtils.isEmpty(title)) {
            title = new ConversationParser().parseCardTitle(message.getBody_text());
        }
        // A brief is shown alone with an empty label; failing that, a title gets the card label
        // and has its img tags removed.
        if (!TextUtils.isEmpty(brief)) {
            return new String[]{"", brief};
        }
        if (!TextUtils.isEmpty(title)) {
            return new String[]{context.getString(R.string.mx_label_msg_type_card), StringUtils2.removeImgTags(title)};
        }
        return new String[]{context.getString(R.string.mx_label_msg_type_card), ""};
    }
}
