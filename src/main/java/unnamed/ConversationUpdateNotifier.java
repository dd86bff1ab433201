package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.Conversation;

/**
 * After a conversation was synced from the server: when its members changed against the copy
 * stored before, the group avatar is brought up to date and the chat list refreshed.
 */
public final class ConversationUpdateNotifier {

    private ConversationUpdateNotifier() {
    }

    public static void notifyConversationUpdate(Context context, Conversation stored, Conversation oldConversation,
                                                int conversationId, int currentUserId) {
        if (GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(context, stored, oldConversation)) {
            GroupAvatarRefreshCoordinator.refreshChatListFor(context, stored);
        }
    }
}
