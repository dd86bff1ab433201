package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for "template_message" messages: the custom-message label, then the brief when the message has one.
 */
public class TemplateTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "template_message";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String brief = message.getBrief();
        return new String[]{context.getString(R.string.mx_label_msg_type_custom_msg), TextUtils.isEmpty(brief) ? "" : brief};
    }
}
