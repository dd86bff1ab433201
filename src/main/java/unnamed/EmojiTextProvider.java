package unnamed;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for emoji (sticker) messages: the emoji label, then the emoji's own text.
 */
public class EmojiTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "emoji_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String content = EmojiUtils.formatEmojiText(EmojiUtils.parseEmojiBody(message.getBody_text()), false);
        return new String[]{context.getString(R.string.mx_label_msg_type_emoji), content};
    }
}
