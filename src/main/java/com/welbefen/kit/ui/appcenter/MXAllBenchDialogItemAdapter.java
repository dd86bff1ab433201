/*
 * Shows a list of AppInfo entries as rows that display only each entry's name, and reports taps to
 * a Handler supplied from outside. The constructor takes the context and the list. setHandler must
 * be called before taps have any effect. Each tap posts a Message with what = 301 and the tapped
 * AppInfo as obj.
 */
package com.welbefen.kit.ui.appcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;

import java.util.List;

public class MXAllBenchDialogItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AppInfo> list;
    private Handler handler;

    public MXAllBenchDialogItemAdapter(Context context, List<AppInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((CategoryViewHolder) holder).title.setText(list.get(position).getName());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no handler set, the tap is dropped. The AppInfo is read from the list at
                // the bound position when the tap happens, not when the row was bound.
                if (handler!=null){
                    Message message = Message.obtain();
                    AppInfo appInfo = list.get(position);
                    message.what = 301;
                    message.obj = appInfo;
                    handler.sendMessage(message);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Every row uses this one layout and viewType is ignored, so the CategoryViewHolder cast
        // in onBindViewHolder always holds.
        View view = View.inflate(context, R.layout.mx_all_bench_dialog_item_layout,null);
        holder = new CategoryViewHolder(view);
        return holder;
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder{

        TextView title;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.mx_category_title);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
