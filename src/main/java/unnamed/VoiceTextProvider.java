package unnamed;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for voice messages: the localized type label, and an empty second text.
 */
public class VoiceTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "voice_file";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        return new String[]{context.getString(R.string.mx_label_msg_type_voice), ""};
    }
}
