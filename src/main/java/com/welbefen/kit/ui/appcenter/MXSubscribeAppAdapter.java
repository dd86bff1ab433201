/*
 * Binds grid cells from a list of AppInfo, using one layout for every cell, including the
 * add-button entry marked by isAppCenterAddButton. Each cell gets an icon and the app's name;
 * nothing here handles clicks.
 */
package com.welbefen.kit.ui.appcenter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * 订阅应用宫格：图标与名称，添加按钮显示加号
 */
public class MXSubscribeAppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    public MXSubscribeAppAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.mx_cmcontact_public_list_item, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AppInfo item) {
        if (item == null) {
            return;
        }
        ImageView avatarImage = holder.getView(R.id.app_avatar_iv);
        // The add-button check comes first, so that entry always shows the add selector even if it
        // also has an icon URL.
        if (item.isAppCenterAddButton()) {
            avatarImage.setImageResource(R.drawable.mx_btn_bg_grid_add_selector);
        } else if (item.getAvatar_url() != null) {
            ImageLoader.getInstance().displayRoundedImage(item.getAvatar_url(), avatarImage, 10);
        } else {
            // An app without an icon URL gets the default head image.
            avatarImage.setImageResource(R.drawable.mx_brand_default_head);
        }
        // The name is set for every entry, the add button included.
        holder.setText(R.id.brand_service_nickname, item.getName());
    }
}
