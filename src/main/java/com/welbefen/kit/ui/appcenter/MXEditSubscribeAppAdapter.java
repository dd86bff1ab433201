/*
 * Binds each app row's icon, name and switch. The switch reflects whether the app's oid is in
 * addedOids, not anything stored on AppInfo. The owner fills that set with addSubscribeAppList,
 * empties it with clearAddedOids, and receives row taps through the Handler it sets. A tap changes
 * neither the set nor the switch; the Handler's owner decides what follows.
 */
package com.welbefen.kit.ui.appcenter;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 编辑订阅应用：每个应用带一个开关，开关表示是否已订阅。点击条目发送what为1、arg1为位置的消息
 */
public class MXEditSubscribeAppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    /**
     * Keys are oids as decimal strings, matching String.valueOf(item.getOid()) in convert, so
     * callers must pass the same form; duplicates collapse into one.
     */
    private final Set<String> addedOids = new HashSet<>();
    private Handler handler;

    public MXEditSubscribeAppAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.mx_cmcontact_public_list_item, data);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void clearAddedOids() {
        // Both changes to the set redraw every row so the switches match it.
        addedOids.clear();
        notifyDataSetChanged();
    }

    public void addSubscribeAppList(List<String> oids) {
        if (oids != null) {
            // Adds to the existing set rather than replacing it; call clearAddedOids first to
            // replace it. A null list only redraws.
            addedOids.addAll(oids);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AppInfo item) {
        if (item == null) {
            return;
        }
        ImageView avatarImage = holder.getView(R.id.app_avatar_iv);
        if (item.getAvatar_url() != null) {
            ImageLoader.getInstance().displayRoundedImage(item.getAvatar_url(), avatarImage, 10);
        } else {
            // An app without an icon URL gets the default head image.
            avatarImage.setImageResource(R.drawable.mx_brand_default_head);
        }
        holder.setText(R.id.brand_service_nickname, item.getName());
        MXThemeSwitch addSwitch = holder.getView(R.id.app_add_switch);
        addSwitch.setChecked(addedOids.contains(String.valueOf(item.getOid())));
        holder.itemView.setOnClickListener(v -> {
            if (handler != null) {
                Message message = Message.obtain();
                message.what = 1;
                // The position is read at tap time, not at bind time, so it reflects later moves.
                // It can be RecyclerView.NO_POSITION (-1) for a row being removed, so the receiver
                // should check the range.
                message.arg1 = holder.getAdapterPosition();
                handler.sendMessage(message);
            }
        });
    }
}
