/*
 * Binds a list of AppInfo entries to cells showing each app's icon, name and a delete button. A
 * tap on delete is reported to an AllAppsHandler as a Message with what 102 and the tapped AppInfo
 * as obj. Placeholder entries keep their cell but hide all of its content. Cells are reused
 * through ViewHolder tags, so every visibility is set again on each bind.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class AddedAppPanelAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference and may be null.
     */
    private List<AppInfo> list;

    private AllAppsActivity.AllAppsHandler editHandler;

    private final ImageLoader imageLoader;

    public AddedAppPanelAdapter(Context context, List<AppInfo> list) {
        this.mContext = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no items.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.welbefen.kit.ui.appcenter.AddedAppPanelAdapter.ViewHolder holder = null;
        if (convertView == null) {
            holder = new com.welbefen.kit.ui.appcenter.AddedAppPanelAdapter.ViewHolder();
            convertView = View.inflate(mContext, R.layout.mx_added_app_panel_item_layout, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.app_avatar_iv);
            holder.deleteBtn = (ImageView) convertView.findViewById(R.id.del_btn);
            holder.nickname = (TextView) convertView.findViewById(R.id.brand_service_nickname);
            convertView.setTag(holder);
        } else {
            // A recycled cell already carries the holder tagged when it was first inflated.
            holder = (AddedAppPanelAdapter.ViewHolder) convertView.getTag();
        }
        final AppInfo appInfo = list.get(position);
        // INVISIBLE rather than GONE keeps the cell's space in the layout; the early return leaves
        // any earlier delete listener attached, but the button is hidden.
        if (appInfo.isPlaceHolder())// 是占位view
        {
            holder.avatar.setVisibility(View.INVISIBLE);
            holder.deleteBtn.setVisibility(View.INVISIBLE);
            holder.nickname.setVisibility(View.INVISIBLE);
            convertView.setVisibility(View.VISIBLE);
            return convertView;
        }

        // Shown again because a recycled cell may last have been bound as a placeholder.
        holder.avatar.setVisibility(View.VISIBLE);
        holder.nickname.setVisibility(View.VISIBLE);
        if (appInfo.getAvatar_url() != null) {
            imageLoader.displayRoundedImage(Uri.parse(appInfo.getAvatar_url()), holder.avatar, 10);
            imageLoader.displayRoundedImage(appInfo.getAvatar_url(), holder.avatar, 10);
        } else {
            // A null URL falls back to the default drawable.
            holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.nickname.setText(appInfo.getName());

        // Default-installed apps get no delete button.
        if (appInfo.isIs_default_install()) {
            holder.deleteBtn.setVisibility(View.GONE);
        } else {
            holder.deleteBtn.setVisibility(View.VISIBLE);
        }

        // A new listener on each bind captures this position's AppInfo, so a recycled cell reports
        // the item it currently shows.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = 102;
                msg.obj = appInfo;
                // Until setEditHandler is called, taps do nothing.
                if (null != getEditHandler()) {
                    getEditHandler().sendMessage(msg);
                }
            }
        });
        return convertView;

    }

    public void setEditHandler(AllAppsActivity.AllAppsHandler editHandler) {
        this.editHandler = editHandler;
    }

    private AllAppsActivity.AllAppsHandler getEditHandler() {
        return editHandler;
    }

    class ViewHolder {

        ImageView avatar;

        ImageView deleteBtn;

        TextView nickname;

    }
}
