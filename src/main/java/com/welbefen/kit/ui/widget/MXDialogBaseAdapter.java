/*
 * Supplies the rows of a list dialog from a list of strings, showing each string in
 * dialog_list_text_layout and making the selected_mark image visible only on the row at the chosen
 * selected position. Without that position, or with a negative one, no row is marked.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MXDialogBaseAdapter extends BaseAdapter {

    private Context context;

    private List<String> datas;

    private int selectedPosition = -1;

    /**
     * Rebuilt on every getView call, so it holds at most one entry, the selected position mapped
     * to true.
     */
    private Map<Integer, Boolean> selectedMap = new HashMap<>();

    private ViewHolder viewHolder;

    public MXDialogBaseAdapter(Context context, List<String> datas){
       this.context=context;
       this.datas=datas;
    }

    public MXDialogBaseAdapter(Context context, List<String> datas, int selectedPosition){
        this.context=context;
        this.datas=datas;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is made on every call; when a row view is recycled it is replaced by the
        // holder stored in the view's tag.
        viewHolder = new ViewHolder();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_text_layout,null);
            viewHolder.textView = (TextView)convertView.findViewById(R.id.text_item);
            viewHolder.markView = (ImageView)convertView.findViewById(R.id.selected_mark);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (datas != null && datas.size() != 0) {
            viewHolder.textView.setText(datas.get(position));
        }

        // With selectedPosition 2, row 2 finds its key and shows the mark, and rows 0, 1 and 3
        // hide it, which also clears a mark left on a recycled view.
        if (!selectedMap.isEmpty()) selectedMap.clear();

        if (selectedPosition >= 0) selectedMap.put(selectedPosition, true);

        if (!selectedMap.isEmpty() && selectedMap.containsKey(position)) {
            if (selectedMap.get(position)) {
                viewHolder.markView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.markView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.markView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView textView;
        ImageView markView;
    }
}
