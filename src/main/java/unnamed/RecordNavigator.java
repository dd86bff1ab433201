package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationActivity;

import java.util.Calendar;
import java.util.List;

/**
 * Opens a conversation at the first stored message of a time range, as the search results do.
 */
public class RecordNavigator {

    private static final RecordNavigator instance = new RecordNavigator();

    public static RecordNavigator getInstance() {
        return instance;
    }

    /**
     * The range is half-open, [start, end). Nothing opens when there is no current identity, no
     * stored conversation, or no message in the range.
     */
    public void showMessagesInRange(Activity activity, Calendar start, Calendar end, int conversationId) {
        UserAccount user = MXCacheManager.getInstance().getCurrentUser();
        if (user == null || user.getCurrentIdentity() == null) {
            return;
        }
        int userId = user.getCurrentIdentity().getId();
        ChatDatabase database = ChatDatabase.getInstance(activity);
        Conversation conversation = database.getConversation(conversationId, userId);
        List<ConversationMessage> messages = database.queryMessagesInTimeRange(start.getTimeInMillis(),
                end.getTimeInMillis(), userId, conversationId);
        if (conversation == null || messages == null || messages.isEmpty()) {
            return;
        }
        conversation.setLast_msg_row_local_sort_id(messages.get(0).getLocalSortId());
        conversation.setSearchResult(true);
        Intent intent = new Intent(activity, ConversationActivity.class);
        WBSysUtils.handleUnreadMessage(activity, conversation, intent);
        intent.putExtra("conversation_object", conversation);
        activity.startActivity(intent);
    }
}
