/*
 * Shows discussion groups as rows with name, description, avatar and one action button. Each row's
 * join or leave choice comes from the list type and the group's has_joined flag. A click calls
 * GroupService.joinOrLeaveGroup with the group id. On success it flips the group's flag and posts
 * a message to the handler, if one is set.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.GroupActivity;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

/**
 * Rows of discussion groups with a join or leave button. In the list of all groups a row of a
 * group not joined shows "join"; in the joined list every row shows "leave". A join posts code 1
 * with the group to the handler, a leave code 2.
 */
public class GroupListAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupPO> groups;
    private Handler handler;
    /**
     * Defaults to the all-groups list; getView reads it for each row, so set it before rows are
     * shown.
     */
    private GroupActivity.GroupListType listType = GroupActivity.GroupListType.ALL_GROUP;

    public GroupListAdapter(Context context, List<GroupPO> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setListType(GroupActivity.GroupListType listType) {
        this.listType = listType;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * has_joined is a string; only "true", in any case, counts as joined, so null or "yes" means
     * not joined.
     */
    private static boolean isJoined(GroupPO group) {
        return Boolean.parseBoolean(group.getHas_joined());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_group_list_item, parent, false);
        }
        final GroupPO group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        ((TextView) convertView.findViewById(R.id.group_description)).setText(group.getDescription());
        ImageView avatar = convertView.findViewById(R.id.group_avatar);
        ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(group.getAvatar_url()), avatar);
        TextView action = convertView.findViewById(R.id.group_action);
        // Leave when listing joined groups or when this group is already joined; e.g. an unjoined
        // group in the all list gets join.
        final boolean leave = listType == GroupActivity.GroupListType.JOINED_GROUP || isJoined(group);
        action.setText(leave ? R.string.mx_group_leave : R.string.mx_group_join);
        // The second argument is true to join, the negation of leave; a new GroupService is made
        // for each click.
        action.setOnClickListener(v -> new GroupService().joinOrLeaveGroup(String.valueOf(group.getId()), !leave,
                new WBViewCallBack(context) {
                    @Override
                    public void success(Object result) {
                        super.success(result);
                        // The flag is updated on the group object itself, so the row shows the
                        // opposite action on its next getView; nothing here calls
                        // notifyDataSetChanged.
                        group.setHas_joined(String.valueOf(!leave));
                        if (handler != null) {
                            // Code 2 carries a left group and code 1 a joined one, with the group
                            // as the message's obj.
                            Message msg = handler.obtainMessage(leave ? 2 : 1, group);
                            handler.sendMessage(msg);
                        }
                    }
                }));
        return convertView;
    }
}
