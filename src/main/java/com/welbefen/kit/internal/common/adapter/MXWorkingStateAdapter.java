/*
 * Binds working-state rows in a list and marks the row whose id equals the stored selected id. The
 * selected row gets a coloured background, white text and, when the item asks for it, an end-time
 * line and an auto-apply text built through WorkingStateManager. Other rows use a white background
 * and black text. The caller sets the selected id, and the selected position is learned during
 * binding.
 */
package com.welbefen.kit.internal.common.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

import unnamed.WorkingStateManager;

public class MXWorkingStateAdapter extends BaseQuickAdapter<MXWorkingStateBean, BaseViewHolder> {

    /**
     * Compared with each item's id in convert; setting it does not refresh the list by itself.
     */
    private String selectedId = "";
    /**
     * Stays -1 until a row with the selected id is bound, and then holds that row's position.
     */
    private int selectedPosition = -1;

    public MXWorkingStateAdapter(@Nullable List<MXWorkingStateBean> data) {
        super(R.layout.item_working_state, data);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public String getSelectedId() {
        return selectedId;
    }

    @Override
    protected void convert(BaseViewHolder helper, MXWorkingStateBean item) {
        final String id = item.getId();
        ImageView ivStatus = helper.getView(R.id.ivStatus);
        ivStatus.setVisibility(View.VISIBLE);
        TextView tvName = helper.getView(R.id.tvName);
        tvName.setText(item.getName());
        View llBg = helper.getView(R.id.llBg);

        TextView tvContent = helper.getView(R.id.tvContent);
        TextView tvSetTime = helper.getView(R.id.tvSetTime);

        View llTime = helper.getView(R.id.llTime);
        View llContent = helper.getView(R.id.llContent);
        View llOnLine = helper.getView(R.id.llOnLine);
        // Rows are reused, so every optional part is hidden first and only turned back on for the
        // selected row.
        llTime.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        tvContent.setVisibility(View.GONE);
        llOnLine.setVisibility(View.GONE);

        if (TextUtils.equals(selectedId, id)) {
            // The position is recorded as a side effect of binding, so it reflects only rows drawn
            // since the id was set.
            selectedPosition = getItemPosition(item);
            llBg.setBackgroundColor(getContext().getResources().getColor(R.color.mx_work_status_bg));
            tvName.setTextColor(getContext().getResources().getColor(R.color.mx_white));
            if (item.isShowConfigItems()) {
                llTime.setVisibility(View.VISIBLE);
                String setTime = WorkingStateManager.getInstance().formatEndTime(getContext(), item);
                // When the formatted end time is empty, the time view keeps whatever text it had.
                if (!TextUtils.isEmpty(setTime)) {
                    tvSetTime.setText(setTime);
                }
                llContent.setVisibility(View.VISIBLE);
                // The auto-apply text is shown only when auto-apply is on and its content is not
                // empty, prefixed by a string resource.
                if (item.isAutoApply() && !TextUtils.isEmpty(item.getAutoApplyContent())) {
                    tvContent.setVisibility(View.VISIBLE);
                    tvContent.setText(getContext().getString(R.string.mx_working_state_set_auto_content_pre) + item.getAutoApplyContent());
                }
            }

            // The "on_job" and "nothing" states show the online section, but only while selected.
            if (TextUtils.equals(id, "on_job") || TextUtils.equals(id, "nothing")) {
                llOnLine.setVisibility(View.VISIBLE);
            }
        } else {
            llBg.setBackgroundColor(getContext().getResources().getColor(R.color.mx_white));
            tvName.setTextColor(getContext().getResources().getColor(R.color.mx_black));
        }

        // The "nothing" state has no icon; every other state loads one whose URL varies with
        // whether the row is selected, the second argument being true for unselected rows.
        if (TextUtils.equals(id, "nothing")) {
            ivStatus.setVisibility(View.GONE);
        } else {
            ivStatus.setVisibility(View.VISIBLE);
            String imageUrl = WorkingStateManager.getInstance().buildImageUrl(item.getIcon(), !TextUtils.equals(selectedId, id));
            ImageLoader.getInstance().displayImage(imageUrl, ivStatus);
        }
    }
}
