/*
 * Shows conversations as rows of avatar and name, reusing a ViewHolder kept in each row's tag. The
 * avatar is loaded from the server when the conversation has one, and a default image is shown
 * otherwise. The name is the conversation name; failing that, the interlocutor's name is used,
 * computed and saved the first time it is missing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    private Context context;
    private List<Conversation> conversations;
    private ImageLoader imageLoader = null;

    public ConversationAdapter(Context context, List<Conversation> conversations) {
        this.context = context;
        this.conversations = conversations;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // conversations must not be null; there is no null check here.
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Conversation conversation = conversations.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.mx_group_contact_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.conversation_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.conversation_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A non-empty avatar path is joined to the server host and loaded with the kit's avatar
        // options. Otherwise any Glide request on the reused view is cleared before the default
        // avatar is set.
        if (conversation.getAvatar_url() != null && !"".equals(conversation.getAvatar_url())) {
            imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + conversation.getAvatar_url(), holder.avatarView,MXKit.getInstance().getAvatarDisplayImageOptions());

        } else {
            Glide.with(this.context).clear(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        }
        if (conversation.getConversation_name() != null && !"".equals(conversation.getConversation_name())) {
            holder.nameView.setText(conversation.getConversation_name());
        } else {
            // An empty interlocutor name is computed on the conversation and written to
            // ChatDatabase during binding, so later binds read it directly.
            if (conversation.getInterlocutor_user_name() == null || "".equals(conversation.getInterlocutor_user_name())) {
                conversation.convertInterlocutor_user_name(this.context);
                ChatDatabase.getInstance(this.context).updateInterlocutorNames(conversation);
            }
            holder.nameView.setText(conversation.getInterlocutor_user_name());
        }
        return convertView;
    }

    class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        View rootView;

    }

}
