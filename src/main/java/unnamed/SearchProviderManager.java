package unnamed;

import android.content.Context;

import com.welbefen.kit.internal.common.bean.im.Conversation;

/**
 * Gives the common search the local search provider of a search type: "contacts" (the contact
 * search, code 100), "group" (group chats by name and member names, code 101), "historyMsg" (the
 * messages on this device, code 102), "subOcu" (the
 * subscribed service accounts, code 104) and "mx_search_global_info" (the server's unified search,
 * code 106). Other types have no provider here (null).
 */
public class SearchProviderManager {
    private static SearchProviderManager instance;

    private SearchProviderManager() {
    }

    public static synchronized SearchProviderManager getInstance() {
        if (instance == null) {
            instance = new SearchProviderManager();
        }
        return instance;
    }

    /**
     * A new provider for each search, so each carries its own handler.
     */
    public MessageDispatcher2 getProvider(Context context, String searchType) {
        if ("contacts".equals(searchType)) {
            return new ContactSearchHandler();
        } else if ("group".equals(searchType)) {
            GroupSearchTask groupSearch = new GroupSearchTask();
            groupSearch.setSearchGroups(true);
            groupSearch.setSearchMembers(true);
            return groupSearch;
        } else if ("historyMsg".equals(searchType)) {
            return new MessageSearchTask();
        } else if ("subOcu".equals(searchType)) {
            return new ConversationSearchTask();
        } else if ("mx_search_global_info".equals(searchType)) {
            return new GlobalInfoSearchTask();
        }
        return null;
    }

    /**
     * The providers read the conversation store on every search and keep no copy of it, so a
     * changed conversation leaves nothing to update here.
     */
    public void onConversationChanged(Conversation conversation) {
    }
}
