package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.Conversation;

import java.util.List;

/**
 * Conversation search results: avatar and name of each conversation.
 */
public class ConversationListAdapter extends ConversationAdapter {

    public ConversationListAdapter(Context context, List<Conversation> conversations) {
        super(context, conversations);
    }
}
