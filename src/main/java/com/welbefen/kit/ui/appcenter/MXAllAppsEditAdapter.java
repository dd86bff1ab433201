/*
 * Binds apps to tiles in an editable app grid, where move reorders items and taps are reported to
 * a Handler. convert shows a dashed outline for placeholder items, and the icon, name and delete
 * button for real ones. Apps installed by default lose the delete button and ignore taps. For
 * other apps, tapping either the delete button or the whole tile posts a message with what 202 and
 * the AppInfo to the handler given to setEventHandler.
 */
package com.welbefen.kit.ui.appcenter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.Collections;
import java.util.List;

public class MXAllAppsEditAdapter extends BaseQuickAdapter<AppInfo, MXAllAppsEditAdapter.EditAppsViewHolder> {

    private Handler eventHandler;

    private int screenWidth;

    public MXAllAppsEditAdapter(@Nullable List<AppInfo> data, int screenWidth) {
        super(R.layout.mx_all_bench_edit_app_item_layout, data);
        this.screenWidth = screenWidth;
    }

    /**
     * Moves the item at f to t by swapping neighbours one step at a time, so the items in between
     * shift by one and keep their order. With f=1 and t=4, the item at index 1 ends at 4, and the
     * items at 2 to 4 slide to 1 to 3. Then one move is notified instead of a full refresh.
     */
    public void move(int f,int t) {
        if(f < t){
            for(int i = f ; i < t;i++){
                Collections.swap(getData(),i,i+1);
            }
        }else{
            for(int i = f ;i >t;i--){
                Collections.swap(getData(),i,i-1);
            }
        }
        notifyItemMoved(f, t);
    }

    public void setEventHandler(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    @Override
    protected void convert(@NonNull EditAppsViewHolder holder, AppInfo appInfo) {

        if(appInfo == null){
            return;
        }

        // Every visibility and background is set in both branches because holders are recycled
        // between placeholder and real items.
        if(appInfo.isPlaceHolder()){
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.rootView.setBackgroundResource(R.drawable.mx_shape_dash_rectangle);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundColor(Color.parseColor("#F5F4F5"));
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (appInfo.getAvatar_url() != null) {
            imageLoader.displayImage(appInfo.getAvatar_url(), holder.iconView,
                    MXKit.getInstance().getAppIconImageOptions());
        } else {
            holder.iconView.setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.titleView.setText(appInfo.getName());

        //如果是默认应用不展示删除按钮
        if(appInfo.isIs_default_install()){
            // This runs after the VISIBLE set above, so apps installed by default end up with the
            // button GONE.
            holder.deleteButton.setVisibility(View.GONE);
        }

        holder.deleteButton.setOnClickListener(v -> {
            //如果是默认应用不执行操作
            if(appInfo.isIs_default_install()){
                return;
            }
            // Taps are dropped when no handler has been set.
            if(eventHandler != null){
                Message message = Message.obtain();
                message.what =  202;
                message.obj = appInfo;
                eventHandler.sendMessage(message);
            }
        });

        holder.rootView.setOnClickListener(v -> {
            //如果是默认应用不执行操作
            if(appInfo.isIs_default_install()){
                return;
            }

            if(eventHandler != null){
                Message message = Message.obtain();
                message.what =  202;
                message.obj = appInfo;
                eventHandler.sendMessage(message);
            }
        });
    }

    class EditAppsViewHolder extends BaseViewHolder {

        View rootView;

        ImageView iconView;

        TextView titleView;

        ImageButton deleteButton;

        public EditAppsViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            // Each tile's width is a quarter of screenWidth minus 20, so a screenWidth of 1080
            // gives 250.
            rootView.getLayoutParams().width = screenWidth/4 - 20;
            iconView = itemView.findViewById(R.id.mx_all_bench_edit_app_icon);
            deleteButton = itemView.findViewById(R.id.del_btn);
            titleView = itemView.findViewById(R.id.mx_all_bench_edit_app_name);
        }
    }
}
