/*
 * Base list adapter for group chat rows. getView inflates or reuses a row and fills it with
 * displayName, the member count and the avatar. Subclasses change the shown name by overriding
 * displayName, and they can reach the protected list and mode flag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.CorporateChat;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Rows of group chats: avatar, name (or the default name) and member count. In corporate chat
 * mode the member count is left out.
 */
public class GroupContactAdapter extends BaseAdapter {

    protected final Context context;
    protected List<CorporateChat> chats;
    protected boolean corporateChatMode;

    public GroupContactAdapter(Context context, List<CorporateChat> chats) {
        this.context = context;
        this.chats = chats;
    }

    /**
     * Does not refresh the list, so rows already shown keep their old count until
     * notifyDataSetChanged runs.
     */
    public void setCorporateChatMode(boolean corporateChatMode) {
        this.corporateChatMode = corporateChatMode;
    }

    @Override
    public int getCount() {
        return chats == null ? 0 : chats.size();
    }

    @Override
    public Object getItem(int position) {
        return chats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected CharSequence displayName(CorporateChat chat) {
        return TextUtils.isEmpty(chat.getName()) ? chat.getDefaultName() : chat.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_group_contact_item, parent, false);
        }
        CorporateChat chat = chats.get(position);
        TextView name = convertView.findViewById(R.id.group_contact_name);
        name.setText(displayName(chat));
        TextView count = convertView.findViewById(R.id.group_contact_count);
        // The count is hidden in corporate chat mode and for counts of 0 or less; e.g. 5 members
        // show as (5). Visibility is set on both branches because rows are reused.
        if (corporateChatMode || chat.getUserCount() <= 0) {
            count.setVisibility(View.GONE);
        } else {
            count.setVisibility(View.VISIBLE);
            count.setText("(" + chat.getUserCount() + ")");
        }
        ImageView avatar = convertView.findViewById(R.id.group_contact_avatar);
        // The avatar URL is resolved with MXUrlUtils and loaded without display options, unlike
        // the avatars of the forward member grid.
        ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(chat.getAvatarUrl()), avatar);
        return convertView;
    }
}
