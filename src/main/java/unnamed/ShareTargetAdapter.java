package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.util.List;

/**
 * The targets of the save-to dialog (apps, save to phone), one name a row, in list order.
 */
public class ShareTargetAdapter extends BaseAdapter {
    private final Context context;
    private final List apps;

    public ShareTargetAdapter(Context context, List apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        AppInfo app = (AppInfo) apps.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(app == null ? "" : app.getName());
        return view;
    }
}
