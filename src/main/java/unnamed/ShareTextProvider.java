package unnamed;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

/**
 * Summary for shared links: the share label, then the link title (from the share link when
 * present, else the message title).
 */
public class ShareTextProvider implements MessageSummaryProvider {
    @Override
    public String getType() {
        return "share_link";
    }

    @Override
    public String[] getDisplayTexts(Context context, ConversationMessage message) {
        String title = message.getShareLink() != null ? message.getShareLink().getTitle() : message.getTitle();
        return new String[]{context.getString(R.string.mx_label_msg_type_share), title};
    }
}
