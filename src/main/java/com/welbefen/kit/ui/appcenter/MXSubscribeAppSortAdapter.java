/*
 * Shows each app as a row with its name and icon, and moves rows when the activity's drag helper
 * reports a move. The list passed to the constructor is the one getData returns, so moves reorder
 * the caller's list in place.
 */
package com.welbefen.kit.ui.appcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.Collections;
import java.util.List;

import unnamed.ImageUtil;

public class MXSubscribeAppSortAdapter extends BaseQuickAdapter<AppInfo, MXSubscribeAppSortAdapter.AppSortViewHolder> {


    public MXSubscribeAppSortAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.mx_subscribe_app_sort_item_layout, data);
    }

    /**
     * Moves one item by adjacent swaps and keeps the others in order. For srcPos 1 and destPos 3
     * it swaps 1 with 2, then 2 with 3, so the item lands at 3 and the two after it shift up by
     * one.
     */
    public void move(int srcPos, int destPos) {
        if (srcPos < destPos) {
            for (int i = srcPos; i < destPos; i++) {
                Collections.swap(getData(), i, i + 1);
            }

        }else {
            for (int i = srcPos; i > destPos; i--) {
                Collections.swap(getData(),i, i - 1);
            }
        }
        // A single move notification matches the single shifted item, so the RecyclerView animates
        // it instead of rebinding every row.
        notifyItemMoved(srcPos, destPos);
    }

    @Override
    protected void convert(AppSortViewHolder helper, AppInfo item) {
        if (item == null) {
            return;
        }
        helper.nameView.setText(item.getName());
        // An empty resolved URL falls back to the default head image, so a recycled row never
        // keeps another app's icon.
        String avatarUrl = ImageUtil.toAbsoluteUrl(item.getAvatar_url());
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, helper.iconView, MXKit.getInstance().getAppIconImageOptions(), false);
        } else {
            helper.iconView.setImageResource(R.drawable.mx_brand_default_head);
        }

    }

    class AppSortViewHolder extends BaseViewHolder{

        ImageView iconView;
        TextView nameView;
        public AppSortViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView)itemView.findViewById(R.id.app_icon);
            nameView = (TextView) itemView.findViewById(R.id.app_name);
        }
    }


}
