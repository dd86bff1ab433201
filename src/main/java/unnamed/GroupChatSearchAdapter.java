/*
 * Extends the group contact rows with a search keyword and a replaceable chat list. setKeyword and
 * setData both refresh the list. displayName wraps the base name in highlight markup when a
 * keyword is set.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.im.CorporateChat;

import java.util.List;

/**
 * Group chats found by a search, with the keyword highlighted in their names.
 */
public class GroupChatSearchAdapter extends GroupContactAdapter {

    private String keyword;

    public GroupChatSearchAdapter(Context context, List<CorporateChat> chats) {
        super(context, chats);
    }

    public void setCorporateChat(boolean corporateChat) {
        setCorporateChatMode(corporateChat);
    }

    public void setData(List<CorporateChat> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    protected CharSequence displayName(CorporateChat chat) {
        CharSequence name = super.displayName(chat);
        if (TextUtils.isEmpty(keyword) || name == null) {
            return name;
        }
        // Both the name and the keyword are HTML-encoded before highlighting, so a character such
        // as < in a group name stays text when Html.fromHtml parses the result; an empty result
        // falls back to the plain name.
        String highlighted = StringUtils2.highlightWithContext(context,
                new StringBuilder(TextUtils.htmlEncode(name.toString())), TextUtils.htmlEncode(keyword), 0);
        return TextUtils.isEmpty(highlighted) ? name : Html.fromHtml(highlighted);
    }
}
