/*
 * List adapter for location results: each row shows an MXLocationData's name and address. Rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;

import java.util.List;

/**
 * Adapter for the place suggestions of the location search: each row shows name and address.
 */
public class InputListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept by reference and must not be null, since getCount reads its size;
     * changes to it appear after notifyDataSetChanged.
     */
    private List<MXLocationData> mlist;

    public InputListAdapter(Context context, List<MXLocationData> list) {
        super();
        this.context = context;
        this.mlist = list;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to reuse; its two text views are found once
        // and stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.location_details, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.details = (TextView) convertView.findViewById(R.id.details);
            // The selection mark is hidden once, at inflation; rows reused in this list come from
            // this adapter, so the mark stays hidden.
            convertView.findViewById(R.id.selected_img).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are set on every call, reused rows included, so no old text remains.
        holder.title.setText(mlist.get(position).getMXLocationName());
        holder.details.setText(mlist.get(position).getMXLocationAddress());
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView details;
    }
}
