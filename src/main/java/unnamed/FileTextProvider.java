package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for every file-like type (file, doc, xls, ppt, txt, unknown...): the label of the
 * message's own type, then the file name.
 */
public class FileTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "file";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String label = ChatMessageUtils.getMessageTypeNames(context).get(message.getMessage_type());
        if (TextUtils.isEmpty(label)) {
            return new String[]{"[" + context.getString(R.string.mx_message_not_support_viewing) + "]", ""};
        }
        return new String[]{label, message.getName()};
    }
}
