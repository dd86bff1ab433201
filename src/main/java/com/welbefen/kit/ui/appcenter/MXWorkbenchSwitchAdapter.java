/*
 * Backs a list of workbenches the user can switch between: each row shows the workbench name, a
 * selected or unselected icon, and a flag that is visible only on the workbench in use. The caller
 * passes the list to the constructor and marks the chosen and in-use workbenches through the
 * setters. convert reads both fields each time a row is bound, so the setters alone do not redraw
 * rows already on screen, and the adapter must be refreshed afterwards.
 */
package com.welbefen.kit.ui.appcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchInfo;

import java.util.List;

public class MXWorkbenchSwitchAdapter extends BaseQuickAdapter<WorkbenchInfo, MXWorkbenchSwitchAdapter.SwitchViewHolder> {

    /**
     * Each row is compared with this value through equals; null leaves every row with the
     * unselected icon.
     */
    private WorkbenchInfo selectWorkbench;

    private WorkbenchInfo userWorkbench;

    public MXWorkbenchSwitchAdapter(@Nullable List<WorkbenchInfo> data) {
        super(R.layout.mx_workbench_switch_item_layout, data);
    }

    public WorkbenchInfo getSelectWorkbench() {
        return selectWorkbench;
    }

    public WorkbenchInfo getUserWorkbench() {
        return userWorkbench;
    }

    public void setSelectWorkbench(WorkbenchInfo selectWorkbench) {
        this.selectWorkbench = selectWorkbench;
    }

    public void setUserWorkbench(WorkbenchInfo userWorkbench) {
        this.userWorkbench = userWorkbench;
    }

    @Override
    protected void convert(@NonNull SwitchViewHolder helper, WorkbenchInfo item) {
        helper.nameText.setText(item.getWorkbenchName());
        if (selectWorkbench != null && selectWorkbench.equals(item)) {
            helper.selectIcon.setImageResource(R.drawable.mx_workbench_switch_item_selected_icon);
        } else {
            helper.selectIcon.setImageResource(R.drawable.mx_workbench_switch_item_unselect_icon);
        }
        if (userWorkbench != null && userWorkbench.equals(item)) {
            helper.useFlagText.setVisibility(View.VISIBLE);
        } else {
            helper.useFlagText.setVisibility(View.GONE);
        }
    }

    public static class SwitchViewHolder extends BaseViewHolder {

        ImageView selectIcon;

        TextView nameText;

        TextView useFlagText;

        /**
         * Looks up the three child views once, when the row is created, so convert does not search
         * the layout on every bind.
         */
        public SwitchViewHolder(@NonNull View itemView) {
            super(itemView);
            selectIcon = itemView.findViewById(R.id.mx_workbench_switch_select_icon);
            nameText = itemView.findViewById(R.id.mx_workbench_switch_item_name);
            useFlagText = itemView.findViewById(R.id.use_flag_text);
        }
    }

}
