package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.Conversation;

/**
 * Tells the group avatar pipeline that a synced conversation may have changed members.
 */
public class ConversationNotifier {

    /**
     * beforeData is the conversation before the sync (null when there is none).
     */
    public static void notifyAvatarChange(Context context, Conversation conversation, Conversation beforeData,
            int conversationId, int userId) {
        GroupAvatarRefreshCoordinator.refreshOnInterlocutorChange(context, conversation, beforeData);
    }
}
