package unnamed;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for "no_file" messages (a file that no longer exists): the deleted-file notice the row
 * shows.
 */
public class DurationTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "no_file";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        return new String[]{"", context.getString(R.string.mx_conversation_no_file_delete)};
    }
}
