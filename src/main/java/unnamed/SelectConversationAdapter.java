/*
 * Feeds a list of CorporateChat entries to a list view, one row per chat, with the chat's toString
 * text as the row label. Rows are checkable only when setMultiSelectable(true) has been called and
 * the select mode is MODE_MULTI. In that case each row's check mark shows whether the chat's
 * conversation id appears in ConversationSelecterActivity.selectedConversations, a static list
 * shared with that activity. The adapter reads the list it was given and that shared selection
 * each time a row is drawn.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;

import java.util.List;

/**
 * The conversations to pick from, one name a row. In multi-select mode each row shows whether
 * its conversation is in the activity's shared selection.
 */
public class SelectConversationAdapter extends BaseAdapter {
    private final Context context;
    private final List<CorporateChat> chats;
    private boolean multiSelectable;
    private int selectMode = ConversationSelecterActivity.MODE_SINGLE;

    public SelectConversationAdapter(Context context, List<CorporateChat> chats) {
        this.context = context;
        this.chats = chats;
    }

    /**
     * Unlike setSelectMode, this does not refresh the rows, so rows already on screen keep their
     * layout until the list next redraws them.
     */
    public void setMultiSelectable(boolean multiSelectable) {
        this.multiSelectable = multiSelectable;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    private boolean isMultiMode() {
        return multiSelectable && selectMode == ConversationSelecterActivity.MODE_MULTI;
    }

    @Override
    public int getCount() {
        return chats == null ? 0 : chats.size();
    }

    @Override
    public CorporateChat getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is the plain row and type 1 the checkable row, so a recycled convertView always has
     * the current mode's layout; the plain layout's text view could not be cast to
     * CheckedTextView.
     */
    @Override
    public int getItemViewType(int position) {
        return isMultiMode() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean multi = isMultiMode();
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(multi ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_1, parent, false);
        }
        CorporateChat chat = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(chat.toString());
        if (multi) {
            ((CheckedTextView) view.findViewById(android.R.id.text1)).setChecked(isSelected(chat.mConversation));
        }
        return view;
    }

    private static boolean isSelected(Conversation conversation) {
        // A chat without a conversation is never shown as checked.
        if (conversation == null) {
            return false;
        }
        for (Conversation selected : ConversationSelecterActivity.selectedConversations) {
            // Matches on conversation id rather than object identity, so a different object for
            // the same conversation still counts as selected; null entries in the shared list are
            // skipped.
            if (selected != null && selected.getConversation_id() == conversation.getConversation_id()) {
                return true;
            }
        }
        return false;
    }
}
