package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.internal.common.bean.ShareAppInfo;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.List;

/**
 * One page of the share menu's grid: each cell shows the app's icon (a drawable named by
 * getAppicon) above its name.
 */
public class ShareAppAdapter extends BaseAdapter {

    private final Context context;
    private final List<ShareAppInfo> apps;

    public ShareAppAdapter(Context context, List<ShareAppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public ShareAppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        ImageView icon;
        TextView name;
        if (convertView == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int iconSize = WindowUtils.dip2px(context, 48);
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(12);
            name.setTextColor(Color.DKGRAY);
            name.setMaxLines(2);
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.topMargin = WindowUtils.dip2px(context, 6);
            cell.addView(name, nameParams);
        } else {
            cell = (LinearLayout) convertView;
            icon = (ImageView) cell.getChildAt(0);
            name = (TextView) cell.getChildAt(1);
        }
        ShareAppInfo info = apps.get(position);
        int resId = context.getResources().getIdentifier(info.getAppicon(), "drawable", context.getPackageName());
        if (resId != 0) {
            icon.setImageResource(resId);
        } else {
            icon.setImageDrawable(null);
        }
        name.setText(info.getAppName());
        return cell;
    }
}
