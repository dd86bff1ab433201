/*
 * Adapts a list of groups to rows showing each group's name and avatar, with a check mark on the
 * row whose group id equals the selected id. The list is held as given, and the selected id can be
 * changed later through setSelectedGroupId.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * Rows of the groups a message can be posted to, with a check mark on the selected one.
 */
public class GroupSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<GroupPO> groups;
    private int selectedGroupId;

    public GroupSelectAdapter(Context context, List<GroupPO> groups, int selectedGroupId) {
        this.context = context;
        this.groups = groups;
        this.selectedGroupId = selectedGroupId;
    }

    /**
     * Only stores the id; rows already on screen keep their old check mark until the list view
     * rebinds them, for example after notifyDataSetChanged.
     */
    public void setSelectedGroupId(int groupId) {
        this.selectedGroupId = groupId;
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
        // The row's position serves as its id, so an id follows the position and not the group.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every field below is set again so nothing from the group
        // it showed before remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_group_select_item, parent, false);
        }
        GroupPO group = groups.get(position);
        ((TextView) convertView.findViewById(R.id.group_name)).setText(group.getName());
        ImageView avatar = convertView.findViewById(R.id.group_avatar);
        ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(group.getAvatar_url()), avatar);
        convertView.findViewById(R.id.group_checked).setVisibility(group.getId() == selectedGroupId ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
