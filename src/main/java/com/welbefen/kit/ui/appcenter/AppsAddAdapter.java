/*
 * Backs the add-apps list. Each row shows an app's name and avatar and, except for type-0 apps, a
 * checkbox that toggles the app in an internal selection list. After every toggle, the activity's
 * OnCheckBoxClickListener is told whether the selection is now empty. getSelectedApps hands that
 * same list to the activity when the user confirms. Rows are recycled through a ViewHolder kept as
 * the view tag, and each bind re-syncs the checkbox from the selection.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class AppsAddAdapter extends BaseAdapter {

    private Context ctx = null;

    /**
     * This is the same list object the activity passes in, so the activity's in-place refills show
     * up here.
     */
    private List<AppInfo> data = null;

    private ViewHolder holder;

    /**
     * Selected apps in tap order. Membership is decided by AppInfo.equals through List.contains
     * and remove.
     */
    private List<AppInfo> selectedApps = new ArrayList<AppInfo>();

    /**
     * Must be set before any checkbox tap, since the click handler calls it without a null check.
     */
    private AppsAddActivity.OnCheckBoxClickListener listener;

    public AppsAddAdapter(Context ctx, List<AppInfo> data) {
        this.ctx = ctx;
        this.data = data;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the data changes.
        return position;
    }

    /**
     * Returns the live list, so later toggles show up in what the caller holds.
     */
    public List<AppInfo> getSelectedApps() {
        return selectedApps;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {

            AppInfo item = data.get(position);
            // A row is inflated only when no view is given for recycling; otherwise the holder
            // comes from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ctx).inflate(R.layout.mx_cmcontact_public_item, null);
                holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
                holder.nameView = (TextView) view.findViewById(R.id.name);
                holder.checkBox = (CheckBox) view.findViewById(R.id.mx_apps_add_check);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            ImageLoader imageLoader = ImageLoader.getInstance();
            holder.nameView.setText(item.getName());
            if (item.getAvatar_url() != null) {
                imageLoader.displayImage(item.getAvatar_url(), holder.avatarView,
                        MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                holder.avatarView.setImageDrawable(null);
            }

            if (item.getType() == 0) {// 类型为0的应用不提供选择框
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The listener is attached again on every bind, so a recycled checkbox acts on the
                // row it now shows.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (selectedApps.contains(data.get(position))) {
                            ((CheckBox) v).setChecked(false);
                            selectedApps.remove(data.get(position));
                        } else {
                            ((CheckBox) v).setChecked(true);
                            selectedApps.add(data.get(position));
                        }
                        // true tells the activity that nothing is selected, which hides its
                        // confirm button.
                        if (selectedApps.size() == 0) {
                            listener.onCheckBoxClick(true);
                        } else {
                            listener.onCheckBoxClick(false);
                        }
                    }
                });
            }

            // The checked state is set on every bind so that a recycled view does not keep another
            // row's check.
            if (selectedApps.contains(data.get(position))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } catch (OutOfMemoryError err) {
            // On running out of memory, a collection is requested and the row comes back possibly
            // unbound, or null if no view was given for recycling.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        return view;
    }

    public void setListener(AppsAddActivity.OnCheckBoxClickListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {

        ImageView avatarView;

        TextView nameView;

        CheckBox checkBox;
    }

}
