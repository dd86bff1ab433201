package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;

import org.apache.commons.text.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the current user's group chats, by their name and, when asked, by their members'
 * names, and posts them as conversation cards with the keyword highlighted under code 101.
 */
public class GroupSearchTask extends MessageDispatcher2 {

    private boolean searchGroups = true;
    private boolean searchMembers;

    public void setSearchGroups(boolean searchGroups) {
        this.searchGroups = searchGroups;
    }

    public void setSearchMembers(boolean searchMembers) {
        this.searchMembers = searchMembers;
    }

    @Override
    public void search(final Context context, final String keyword) {
        ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                List<CardInfo> items = new ArrayList<CardInfo>();
                UserAccount account = MXCacheManager.getInstance().getCurrentUser();
                if (account != null && account.getCurrentIdentity() != null && !TextUtils.isEmpty(keyword)) {
                    List<Conversation> conversations = ChatDatabase.getInstance(context)
                            .searchConversations(account.getCurrentIdentity().getId(), keyword, -1);
                    for (Conversation conversation : conversations) {
                        if (!conversation.isMultiUser()) {
                            continue;
                        }
                        String name = conversation.getConversation_name() == null ? "" : conversation.getConversation_name();
                        // The store matched the name or the members' names; a group found only
                        // through its members counts when members are searched.
                        boolean byName = searchGroups && name.contains(keyword);
                        boolean byMember = searchMembers && !name.contains(keyword);
                        if (!byName && !byMember) {
                            continue;
                        }
                        ConversationItem item = new ConversationItem();
                        item.setConversation(conversation);
                        item.setAvatarUrl(conversation.getAvatar_url());
                        String title = StringUtils2.highlightWithContext(context,
                                new StringBuilder(StringEscapeUtils.escapeHtml3(name)), keyword, 0);
                        item.setTitle(TextUtils.isEmpty(title) ? name : title);
                        // ConversationSearchResultView shows the mute mark on an item that is not visible.
                        item.setVisible(true);
                        items.add(item);
                    }
                }
                postMessageToUi((Activity) context, items, 101);
            }
        });
    }
}
