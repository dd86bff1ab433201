package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * Fetches a conversation from the server for a sync push; the callback gets the Conversation.
 */
public class ConversationFetcher {
    private static ConversationFetcher instance;

    public static synchronized ConversationFetcher getInstance() {
        if (instance == null) {
            instance = new ConversationFetcher();
        }
        return instance;
    }

    public void fetchConversationInfo(Context context, int conversationId, int networkId, WBViewCallBack callBack) {
        new ConversationService().getConversationInfo(conversationId, networkId, false, callBack);
    }
}
