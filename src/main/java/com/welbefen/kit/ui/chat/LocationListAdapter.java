/*
 * Adapts the list of nearby places for the location picker. Row 0 shows only the place name, and
 * later rows also show the address. showMap maps row positions to a flag that shows the check
 * icon. The constructor marks row 0, and the activity replaces the map when the user taps a row,
 * then calls notifyDataSetChanged.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXLocationData;

import java.util.HashMap;
import java.util.List;

public class LocationListAdapter extends BaseAdapter {

    private Context context;
    private List<MXLocationData> mlist;
    /**
     * Keys are row positions; a true value shows that row's check icon, and rows with no key keep
     * the icon hidden.
     */
    public HashMap<Integer, Boolean> showMap = new HashMap<Integer, Boolean>();

    /**
     * The list is stored by reference, so rows the caller adds to it appear after
     * notifyDataSetChanged.
     */
    public LocationListAdapter(Context context, List<MXLocationData> list) {
        super();
        this.context = context;
        this.mlist = list;
        showMap.put(0, true);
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
        return position;
    }

    public HashMap<Integer, Boolean> getShowMap() {
        return showMap;
    }

    /**
     * This replaces the whole map instead of merging into it; the new icons show only on the next
     * notifyDataSetChanged.
     */
    public void setShowMap(HashMap<Integer, Boolean> showMap) {
        this.showMap = showMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the row's root layout parameters from the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.location_details, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.details = (TextView) convertView.findViewById(R.id.details);
            holder.selectedImg = (ImageView) convertView.findViewById(R.id.selected_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches hide the check icon first, so a recycled row never keeps an icon from its
        // previous position; the showMap check below turns it back on.
        if (position == 0) {
            holder.selectedImg.setVisibility(View.GONE);
            holder.details.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(mlist.get(position).getMXLocationName());
        } else {
            holder.details.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.selectedImg.setVisibility(View.GONE);
            holder.title.setText(mlist.get(position).getMXLocationName());
            holder.details.setText(mlist.get(position).getMXLocationAddress());
        }
        if (showMap.containsKey(position)) {
            boolean isShow = showMap.get(position);
            if (isShow) {
                holder.selectedImg.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImg.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row views in the view's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView details;
        ImageView selectedImg;
    }

}
