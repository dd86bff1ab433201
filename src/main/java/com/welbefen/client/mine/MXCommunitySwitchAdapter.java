/*
 * Renders a list of networks as rows of name, selection icon, in-use label and unread badge, with
 * two independent markers: selectedNetwork picks which row shows the checked icon and
 * currentNetwork picks which row shows the in-use label and hides its badge. Callers set both
 * markers through the setters, and each row compares its network to them with Objects.equals, so
 * matching depends on MXNetwork's equals.
 */
package com.welbefen.client.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.client.R;
import com.welbefen.kit.api.bean.MXNetwork;
import com.welbefen.kit.internal.common.util.BadgeUtils;

import java.util.List;
import java.util.Objects;

public class MXCommunitySwitchAdapter extends BaseQuickAdapter<MXNetwork, MXCommunitySwitchAdapter.CommunitySwitchViewHolder> {

    private MXNetwork selectedNetwork;
    private MXNetwork currentNetwork;

    public MXCommunitySwitchAdapter(@Nullable List<MXNetwork> data) {
        super(R.layout.mx_community_switch_item_layout, data);
    }

    /**
     * Rows are recycled, so each branch below sets both states of every view; a view left
     * untouched would keep the state of the network it showed before.
     */
    @Override
    protected void convert(@NonNull CommunitySwitchViewHolder helper, MXNetwork network) {
        // A null entry returns before any view is set, so that row keeps whatever its previous
        // binding left in it.
        if (network == null) return;
        helper.nameView.setText(network.getName());


        if (selectedNetwork != null && Objects.equals(selectedNetwork, network)) {
            // A drawable with this name in the app package takes precedence; getIdentifier returns
            // 0 when none exists, and the bundled round checkbox is used instead.
            int drawableId = getContext().getResources().getIdentifier("mx_workbench_switch_item_selected_icon", "drawable", getContext().getPackageName());
            if(drawableId != 0) {
                helper.selectIcon.setImageResource(drawableId);
            }else {
                helper.selectIcon.setImageResource(R.drawable.icon_checkbox_round_selected);
            }
        } else {
            // Same name-first lookup for the unselected icon, falling back to the normal round
            // checkbox.
            int drawableId = getContext().getResources().getIdentifier("mx_workbench_switch_item_unselect_icon", "drawable", getContext().getPackageName());
            if(drawableId != 0) {
                helper.selectIcon.setImageResource(drawableId);
            }else {
                helper.selectIcon.setImageResource(R.drawable.icon_checkbox_round_normal);
            }
        }
        if (currentNetwork != null && Objects.equals(currentNetwork, network)) {
            helper.useFlagView.setVisibility(View.VISIBLE);
        } else {
            helper.useFlagView.setVisibility(View.GONE);
        }


        // The current network never shows a badge. Any other row shows one when it has unread
        // chats or a circle mark, e.g. unread 0 with circleMark true still shows the badge, set up
        // with count 0.
        if (currentNetwork != null && Objects.equals(currentNetwork, network)) {
            helper.unreadView.setVisibility(View.GONE);
        } else {
            int unreadCount = network.getChatUnread();
            boolean circleMark = network.isCircleMark();
            if (unreadCount <= 0 && !circleMark) {
                helper.unreadView.setVisibility(View.GONE);
            } else {
                helper.unreadView.setVisibility(View.VISIBLE);
                BadgeUtils.setupBadge(helper.unreadView, network.getChatUnread());
            }
        }
    }

    public MXNetwork getCurrentNetwork() {
        return currentNetwork;
    }

    public MXNetwork getSelectedNetwork() {
        return selectedNetwork;
    }

    /**
     * Both setters only store the reference; rows already on screen change only when they are
     * bound again.
     */
    public void setCurrentNetwork(MXNetwork currentNetwork) {
        this.currentNetwork = currentNetwork;
    }

    public void setSelectedNetwork(MXNetwork selectedNetwork) {
        this.selectedNetwork = selectedNetwork;
    }

    public static class CommunitySwitchViewHolder extends BaseViewHolder {

        ImageView selectIcon;
        TextView nameView;
        TextView useFlagView;
        TextView unreadView;

        public CommunitySwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.mx_community_switch_select_icon);
            nameView = itemView.findViewById(R.id.mx_community_switch_item_name);
            useFlagView = itemView.findViewById(R.id.use_flag_text);
            unreadView = itemView.findViewById(R.id.mx_community_switch_unread);

        }
    }
}
