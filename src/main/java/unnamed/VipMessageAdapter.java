/*
 * Binds each ConversationMessage to Android's two-line list item, reusing convertView when one is
 * given. The sender's name is looked up through MXPersonCacheHolder on every bind. A null list
 * reads as empty.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;

import java.util.List;

/**
 * The messages of VIP contacts: the sender's name, and below it the message text. The list is
 * the caller's, so changes to it show after notifyDataSetChanged.
 */
public class VipMessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<ConversationMessage> messages;

    public VipMessageAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view requests no items from it.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public ConversationMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when rows above it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // A view is inflated only when there is none to reuse; a reused view has both texts
            // set again, so no old text remains.
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ConversationMessage message = getItem(position);
        // An unknown sender shows an empty name line rather than the id.
        CachePerson sender = MXPersonCacheHolder.getInstance().getCachePersonByID(context, message.getSender_id());
        ((TextView) view.findViewById(android.R.id.text1)).setText(sender != null ? sender.getName() : "");
        ((TextView) view.findViewById(android.R.id.text2)).setText(message.getBody_text());
        return view;
    }
}
