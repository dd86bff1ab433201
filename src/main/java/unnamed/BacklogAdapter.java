package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;

import java.util.List;

public class BacklogAdapter extends BaseAdapter {

    private Context context;
    private List<ListItem> items;

    public BacklogAdapter(Context context, List<ListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getView reads items directly, so it runs only while getCount
        // is above zero.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;
        // Rows are recycled: the holder is stored as the view tag on first inflation and read back
        // on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.mx_backlog_panel_item_layout, null);
            viewHolder.unreadView = (TextView) view.findViewById(R.id.mx_backlog_unread_num_view);
            viewHolder.nameView = (TextView) view.findViewById(R.id.mx_backlog_name);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        ListItem listItems = items.get(position);
        // Selected items hide both labels and get no new click listener.
        if (!listItems.isSelected()) {
            viewHolder.nameView.setText(listItems.getLabel());
            viewHolder.unreadView.setText(String.valueOf(listItems.getIndex()));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again by position at click time, not captured when the
                    // row is bound.
                    ListItem item = items.get(position);
                    MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, "launchApp://" + item.getName());
                }
            });
        } else {
            viewHolder.nameView.setVisibility(View.INVISIBLE);
            viewHolder.unreadView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    class ViewHolder {
        TextView unreadView;
        TextView nameView;
    }
}
