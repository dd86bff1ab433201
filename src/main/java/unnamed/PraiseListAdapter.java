/*
 * Binds each praise record to a recycled row view, holding its avatar, name and time views in a
 * tag so that a reused row skips the lookups; a null list shows no rows.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows of the "who praised me" list: each ItemData from HealthApi.getPraiseMe carries the user
 * name as title, the avatar url as label, the account id as index and the praise time.
 */
public class PraiseListAdapter extends BaseAdapter {

    private Context context;
    private List<ItemData> items;

    public PraiseListAdapter(Context context, List<ItemData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row is inflated and looked up; a recycled convertView already carries its
        // ViewHolder in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mx_health_praise_me_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.mx_health_praise_me_item_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.mx_health_praise_me_item_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.mx_health_praise_me_item_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ItemData item = items.get(position);
        // The stored avatar path is made absolute before display, and the account id goes along
        // with it.
        ImageUtil.displayAvatar(viewHolder.avatarView, ImageUtil.toAbsoluteUrl(item.getLabel()), item.getIndex());
        viewHolder.nameView.setText(item.getTitle());
        // The timestamp is read as epoch milliseconds, and only hour and minute show, in the
        // device's default time zone: for example 14:05 for any day.
        viewHolder.timeView.setText(new SimpleDateFormat("HH:mm").format(new Date(item.getTimestamp())));
        return convertView;
    }

    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
    }
}
