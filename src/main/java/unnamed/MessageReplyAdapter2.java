/*
 * Binds each quick-reply entry to a recycled grid cell using the view-holder pattern. The cell
 * looks up the replier by user id in MXPersonCacheHolder and loads the avatar through ImageLoader
 * with the kit's avatar options. Every failure while binding is logged and swallowed, so the grid
 * keeps drawing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.MessageRepliesInfo;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

/**
 * Grid of the people who quick-replied to a message: each cell shows the replier's avatar and
 * name from the person cache. A replier missing from the cache shows the default head and no name.
 */
public class MessageReplyAdapter2 extends BaseAdapter {

    private Context context;
    private List<MessageRepliesInfo> replies;

    public MessageReplyAdapter2(Context context, List<MessageRepliesInfo> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the ids carry no meaning beyond the current list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while binding is logged below, and the cell is returned as far as it got.
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Reuses the member-grid cell layout, so its delete button and identity badge are
                // hidden here because these cells only display.
                convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_setting_people_grid_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.person_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.person_name);
                convertView.findViewById(R.id.person_del).setVisibility(View.GONE);
                convertView.findViewById(R.id.settings_member_identity).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                // A recycled cell brings the holder stored in its tag, which saves repeating the
                // findViewById lookups.
                holder = (ViewHolder) convertView.getTag();
            }
            MessageRepliesInfo reply = replies.get(position);
            CachePerson person = null;
            // With no user id there is no cache lookup, and the cell falls back to the default
            // head and an empty name.
            if (reply.getUser_id() != null) {
                person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, reply.getUser_id());
            }
            if (person != null && person.getAvatar_url() != null) {
                ImageLoader.getInstance().displayImage(person.getAvatar_url(), holder.avatar,
                        MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                // The default head is set explicitly because a recycled cell would otherwise keep
                // the previous replier's avatar.
                holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
            }
            // The name is cleared for unknown repliers for the same recycling reason.
            holder.name.setText(person != null ? person.getName() : "");
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
    }
}
